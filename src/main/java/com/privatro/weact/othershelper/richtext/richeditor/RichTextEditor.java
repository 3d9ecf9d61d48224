/*
 * Implements a scrolling editor whose content is one vertical LinearLayout holding a sequence of
 * RTEditText text blocks and RelativeLayout image blocks, each image block wrapping a
 * DataImageView. Inserting an image splits the text block held in lastFocusEdit at the cursor.
 * Deleting an image, through its close button or by backspace at the start of the block below it,
 * removes the image and merges the neighbouring text blocks. exportJSON turns the blocks into a
 * JSON array of ElementBean objects and can write it under an MD5-hashed file name;
 * loadRTJsonString clears the layout and rebuilds the blocks from their stored indices. Bitmaps
 * come from a local file, a cached copy of the remote image or a Volley ImageLoader request, and
 * image files are deleted on a background HandlerThread.
 */
package com.privatro.weact.othershelper.richtext.richeditor;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.privatro.weact.R;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.framework.utils.WEAEncryptUtils;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.othershelper.richtext.beans.ElementBean;
import com.privatro.weact.othershelper.richtext.events.RTImageEvent;
import com.privatro.weact.othershelper.richtext.toolbar.RTEditTextListener;
import com.privatro.weact.othershelper.richtext.utils.AsyncTaskLoadJsonData;
import com.privatro.weact.othershelper.richtext.utils.RTConstants;
import com.privatro.weact.othershelper.richtext.utils.RTHelper;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The constructor casts its context to Activity to change the window's soft-input mode, so the
 * view must be created with an Activity context. It adds allLayout as its single child, and every
 * block index used in this class is a position inside allLayout.
 */
@SuppressLint({"NewApi", "InflateParams"})
public class RichTextEditor extends ScrollView {

    public static final String TAG = RichTextEditor.class.getSimpleName();

    // Converted once to pixels in the constructor into editNormalPadding, which becomes the left
    // and right padding of every text block.
    private static final int EDIT_PADDING = 10; // dp,edittext default padding
    private static final int EDIT_FIRST_PADDING_TOP = 10; // dp,first edittext top padding

    // Both createEditText and createImageLayout increment this counter, so blocks of either kind
    // get distinct, increasing Integer tags; an image's close button copies its layout's tag.
    private int viewTagIndex = 1; //  在这里用于记录插入的view  的tag
    private Context mContext;
    private LinearLayout allLayout; // 这个是所有子view的容器，scrollview内部的唯一一个ViewGroup
    private LayoutInflater inflater;
    // Set in the constructor before the first createEditText call, because createEditText reads it
    // for horizontal padding.
    private int editNormalPadding = 0;
    // Child position of the image block removed most recently. onImageCloseClick records it before
    // the removal so that mergeEditText can find the blocks that were above and below the image.
    private int disappearingImageIndex = 0;
    // Target of image insertion and of hideKeyBoard. It changes on focus gain, on merges and on
    // loads, and restoreLastFocusEdit points it at an existing text block after a load.
    private RTEditText lastFocusEdit; // 最近被聚焦的EditText
    private LayoutTransition mTransitioner; // 布局transition动画
    private View.OnKeyListener keyListener; // 所有EditText的软键盘监听器
    private View.OnClickListener btnListener; // 图片右上角红叉按钮监听器
    private View.OnFocusChangeListener focusListener;
    boolean mbImgInserting = false;

    // Fallback name used by exportJSON and loadRTJsonString when the caller passes an empty
    // jsonName; exportJSON writes the file under the MD5 hash of the name.
    private String mNewRTJsonName = "1001_01.json";
    // Local image directory. getScaledBitmap fills it from the app image directory when it is
    // empty, and setImgFilePath can replace it.
    private String mImgFilePath;
    // Owner id passed to the remote image URL lookup. getScaledBitmap looks for the cached remote
    // copy only when this value is positive.
    private long mCreator;

    // Zero means not yet known. The first text block created stores its XML text size here in sp,
    // and every later block is set to that size; a loaded entry with defaultSize overwrites the
    // value before its block is created.
    private int mDefaultTextSizeSp;
    private RTEditTextListener mRTEditTextListener;
    private ImageLoader mImageLoader;
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;

    public RichTextEditor(Context context) {
        this(context, null);
    }

    public RichTextEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数
     *
     * @param context
     * @param attrs
     */
    public RichTextEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        inflater = LayoutInflater.from(context);

        // addImageViewAtIndex uses this loader to fetch images that have no local bitmap.
        mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();

        // Worker thread used only to delete image files away from the UI thread. It is started
        // here, quit when the view is detached and started again when it is reattached.
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        // 1. 初始化allLayout
        allLayout = new LinearLayout(context);
        allLayout.setOrientation(LinearLayout.VERTICAL);
        allLayout.setBackgroundColor(Color.WHITE);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // ScrollView takes a single child, so all blocks go into allLayout and never directly into
        // this view.
        addView(allLayout, layoutParams);

        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // 隐藏软键盘
        // 2. 设置点击事件监听器：焦点监听器，键盘监听器
        keyListener = new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN   // 只监听按键按下的那次，不监听松开的那次
                        && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {   //只监听删除键
                    RTEditText edit = (RTEditText) v;
                    onBackspacePress(edit);
                }
                // Returning false lets the EditText still handle the delete key itself, so normal
                // character deletion keeps working; onBackspacePress only acts when the cursor is
                // already at position 0.
                return false;
            }

        };

        // The close button's parent is the image RelativeLayout built by createImageLayout.
        // Removal waits until the positive button of the confirmation dialog is pressed.
        btnListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 删除图片，同时需要合并上下的两个EditText
                final RelativeLayout parentView = (RelativeLayout) (v.getParent());
                FrameworkUtil.showMessageOKCancel(mContext, "确定要删除吗?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) { // dialogInterface是回调的对话框对象，i是被点的那个按钮
                                if (i == DialogInterface.BUTTON_POSITIVE) { //  是否是BUTTON_POSITIVE对应着alertDialog对话框的确定键
                                    onImageCloseClick(parentView);
                                }
                            }
                        });
            }

        };

        focusListener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus updates lastFocusEdit, so it keeps pointing at the last
                // focused block after focus moves to a non-text view.
                if (hasFocus) {
                    lastFocusEdit = (RTEditText) v;
                }
            }

        };

        // Must run before the first createEditText call, which reads editNormalPadding.
        editNormalPadding = dip2px(EDIT_PADDING);
        // 初始化第一个EditText的提示
        RTEditText firstEdit = createEditText("点击输入详细内容，支持文字和图片，可对输入的内容进行排版(最多5张图片)",
                dip2px(EDIT_FIRST_PADDING_TOP));
        allLayout.addView(firstEdit);

        // The editor starts with this one text block, which is also the first insertion target.
        lastFocusEdit = firstEdit;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The thread is recreated only after onDetachedFromWindow has cleared it, so the first
        // attach keeps the thread started in the constructor.
        if (mWorkThread == null) {
            mWorkThread = new HandlerThread(TAG);
            mWorkThread.start();
            mWorkHandler = new Handler(mWorkThread.getLooper());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mWorkThread != null) {
            // quitSafely lets deletions already queued run before the looper stops. Later removals
            // find a null handler and skip file deletion.
            mWorkThread.quitSafely();
            mWorkThread = null;
            mWorkHandler = null;
        }
    }

    /**
     * 当点击backSpace按键时，分多种情况处理：
     * <p/>
     * 1. 如果是在第一行，则不处理；
     * 2. 如果光标在第一行，但光标不在第一个字符上，则不处理
     * 3. 如果光标在第一个字符上，
     * 3.1 如果前一个View为EditText，则合并EditText
     * 3.2 如果前一个View为图片，则弹出确认删除图片的对话框
     *
     * @param editTxt
     */
    private void onBackspacePress(final RTEditText editTxt) {

        // The check uses the selection start, not whether the text is empty, so an empty block
        // with its cursor at 0 also triggers the merge or delete path.
        int startSelection = editTxt.getSelectionStart();
        // 只有在光标已经顶到文本输入框的最前方，再次点击删除键时，才会执行删除图片操作
        if (startSelection == 0) {
            int editIndex = allLayout.indexOfChild(editTxt);
            // For the first block editIndex is 0 and getChildAt(-1) returns null, so backspace at
            // the top of the editor does nothing here.
            final View preView = allLayout.getChildAt(editIndex - 1); // 获取光标上方的View
            if (null != preView) {
                if (preView instanceof RelativeLayout) {
                    FrameworkUtil.showMessageOKCancel(mContext, "确定要删除吗?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) { // dialogInterface是回调的对话框对象，i是被点的那个按钮
                                    if (i == DialogInterface.BUTTON_POSITIVE) { //  是否是BUTTON_POSITIVE对应着alertDialog 对话框的确定键
                                        onImageCloseClick(preView);
                                    }
                                }
                            });
                } else if (preView instanceof RTEditText) {
                    // 光标上面是EditText，则合并两个EditText
                    CharSequence currentText = editTxt.getText();
                    RTEditText preEdit = (RTEditText) preView;
                    CharSequence previousText = preEdit.getText();
                    // Clearing any LayoutTransition makes the removal take effect at once, with no
                    // animated disappearing step while the texts are joined.
                    allLayout.setLayoutTransition(null);
                    allLayout.removeView(editTxt);
                    // TextUtils.concat keeps the spans of both parts, so styling survives the
                    // merge; for example "ab" above and "cd" below give "abcd", with the cursor
                    // placed after index 2.
                    preEdit.setText(TextUtils.concat(previousText, currentText)); // 合并EditText的内容
                    preEdit.requestFocus(); // 合并后获取焦点
                    preEdit.setSelection(previousText.length(), previousText.length()); // 将光标定位到之前的text最后
                    lastFocusEdit = preEdit;
                }
            }
        }

    }

    private void onImageCloseClick(View view) {
        // The index must be read before removeView, because afterwards the block that was below
        // the image takes this position.
        disappearingImageIndex = allLayout.indexOfChild(view);
        String imgName = null;
        if (view instanceof RelativeLayout) {
            DataImageView item = (DataImageView) view.findViewById(R.id.edit_imageView);
            imgName = item.getImageName();
        }
        allLayout.removeView(view);
        mergeEditText();

        final String imgNameDel = imgName;
        // Only images with a non-empty name cause file deletion and the RTImageEvent, which
        // carries the name and true.
        if (!TextUtils.isEmpty(imgName)) {
            // While the view is detached the handler is null, so the file is left on disk, but the
            // event is still posted.
            if (mWorkHandler != null) {
                mWorkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String filePath = FrameworkUtil.getFullPathOfImageFile(imgNameDel);
                        // The deleted path goes through the same genMD5FilePath hashing that
                        // getScaledBitmap applies before it reads an image file.
                        FrameworkUtil.deleteSingleFile(StringUtils.genMD5FilePath(filePath));
                    }
                });
            }
            EventBus.getDefault().post(new RTImageEvent(imgName, true));
        }
    }

    /**
     * 生成文本输入框（输入文本）
     */
    private RTEditText createEditText(String hint, int paddingTop) {

        // allLayout is passed only so the inflated view gets matching layout params; attachToRoot
        // is false, so the caller adds the block itself.
        RTEditText editText = (RTEditText) inflater.inflate(R.layout.rte_edit_item1, allLayout, false);

        editText.setOnKeyListener(keyListener);
        editText.setTag(viewTagIndex++); //  自动设置一个tag
        editText.setPadding(editNormalPadding, paddingTop, editNormalPadding, 0);
        editText.setHint(hint);
        editText.setOnFocusChangeListener(focusListener);
        editText.setRTEditTextListener(mRTEditTextListener);
        editText.setType();

        // The first block ever created keeps its XML size and converts it into the shared sp
        // value. Every later block is set to that stored size instead, so all blocks share one
        // default size.
        float textSize = editText.getTextSize();
        // get the size from xml definition
        int size = Math.round(textSize);
        Log.d(TAG, "createEditText: default size:" + size);
        if (mDefaultTextSizeSp == 0) {
            mDefaultTextSizeSp = RTHelper.convertPxToSp(size);
        } else {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mDefaultTextSizeSp);
        }

        return editText;
    }

    /**
     * 生成图片View
     */
    private RelativeLayout createImageLayout() {
        Log.d(TAG, "createImageLayout: ");
        // Inflated without attaching, like text blocks; the caller decides the index.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.rte_toolbar_edit_imageview, allLayout, false);
        layout.setTag(viewTagIndex++);

        View closeView = layout.findViewById(R.id.image_close);
        // btnListener finds the image layout through getParent, so the close button must stay a
        // direct child of this layout.
        closeView.setTag(layout.getTag());
        closeView.setOnClickListener(btnListener);

        return layout;
    }

    /**
     * 插入图像（通过图片路径）
     *
     * @param imageName 图片名称，一般由规则生成
     */
    public void insertImage(String imageName) {
        Log.d(TAG, "insertImage: " + imageName);
        // Scales to the editor's current width. Before layout, getWidth() returns 0, and
        // getScaledBitmap then decodes at full size.
        Bitmap bmp = getScaledBitmap(imageName, getWidth());
        insertImage(bmp, imageName);
    }

    // Unlike insertImage, this places the image block directly at the given child index, without
    // splitting a text block or hiding the keyboard.
    public void insertImageAtIndex(int index, String imageName) {
        Log.d(TAG, "insertImageAtIndex: index:" + index + " path:" + imageName);
        Bitmap bmp = getScaledBitmap(imageName, getWidth());
        addImageViewAtIndex(index, bmp, imageName);
    }

    /**
     * 插入图像（bitmap）
     *
     * @param bitmap
     * @param imageName 图片名称，一般由规则生成
     */
    private void insertImage(final Bitmap bitmap, final String imageName) {

        // Posted to the UI queue so it runs after pending layout and focus changes, and it reads
        // lastFocusEdit at that later time.
        post(new Runnable() {
            @Override
            public void run() {
                Editable editable = lastFocusEdit.getEditableText();
                String lastEditStr = lastFocusEdit.getText().toString();
                int cursorIndex = lastFocusEdit.getSelectionStart();
                // editStr1 is the text before the cursor with whitespace trimmed. If only
                // whitespace precedes the cursor, the image goes above the whole block and the
                // block is not split.
                String editStr1 = lastEditStr.substring(0, cursorIndex).trim();
                CharSequence outSeq1 = editable.subSequence(0, cursorIndex);
                int lastEditIndex = allLayout.indexOfChild(lastFocusEdit);
                if (lastEditStr.length() == 0 || editStr1.length() == 0) {
                    // 如果EditText为空，或者光标已经顶在了editText的最前面，则直接插入图片，并且EditText下移即可
                    addImageViewAtIndex(lastEditIndex, bitmap, imageName);// image_index
                } else {
                    // --- 如果EditText非空且光标不在最顶端，则需要添加新的imageView并添加新的EditText
                    lastFocusEdit.setText(outSeq1);// 不光截取了显示，连原始的源Editable也一起截取了
                    CharSequence outSeq2 = editable.subSequence(cursorIndex, editable.length());
                    // A tail block is added when the tail has text, or when the split block was
                    // the last child, so the image is not left as the final child. An empty tail
                    // in the middle of the layout is dropped because another block already
                    // follows.
                    if (outSeq2 != null && (allLayout.getChildCount() - 1 == lastEditIndex// 如果已经是最后一个
                            || outSeq2.toString().length() > 0)) {
                        addEditTextAtIndex(lastEditIndex + 1, outSeq2);// image_index+2
                    }
                    // Inserting the image at lastEditIndex + 1 after the tail pushes the tail to
                    // lastEditIndex + 2. For example, "ab|cd" at child 0 becomes "ab", the image
                    // and "cd" at children 0, 1 and 2.
                    addImageViewAtIndex(lastEditIndex + 1, bitmap, imageName);// image_index+1
                    lastFocusEdit.requestFocus();
                    // The trimmed head length is never longer than the kept text, so this position
                    // lies within the block.
                    lastFocusEdit.setSelection(editStr1.length(), editStr1.length());
                }
                hideKeyBoard();
            }
        });
    }

    /**
     * 隐藏小键盘
     */
    public void hideKeyBoard() {
        // Uses the window token of whichever block lastFocusEdit currently refers to.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(lastFocusEdit.getWindowToken(), 0);
    }

    /**
     * 在特定位置插入EditText
     *
     * @param index   位置
     * @param editStr EditText显示的文字
     */
    private void addEditTextAtIndex(final int index, CharSequence editStr) {
        Log.d(TAG, "addEditTextAtIndex: index:" + index);
        // Later blocks take their top padding from the edit_padding_top dimension resource rather
        // than the larger first-block padding.
        RTEditText newEditText = createEditText("", getResources().getDimensionPixelSize(R.dimen.edit_padding_top));
        newEditText.setText(editStr);
        // Clears any LayoutTransition so the new block appears immediately.
        allLayout.setLayoutTransition(null);
        allLayout.addView(newEditText, index);// 根据index设置添加view
    }

    /**
     * 在特定位置插入ImageView
     *
     * @param index
     * @param bmp
     * @param imageName
     */
    private void addImageViewAtIndex(final int index, Bitmap bmp, String imageName) {
        RelativeLayout imageLayout = createImageLayout();
        DataImageView imageView = (DataImageView) imageLayout.findViewById(R.id.edit_imageView);
        imageView.setImageName(imageName); // 将图片路径名与ImageView绑定
        imageView.setType();
        // Without a bitmap the height defaults to the editor width, which reserves a square area
        // for an image loaded from the remote URL.
        int imageHeight = getWidth();
        if (bmp != null) {
            imageView.setImageBitmap(bmp);
            // Keeps the bitmap's aspect ratio at full width; for example, width 1080 and a 600x400
            // bitmap give 1080 * 400 / 600 = 720 px. Multiplying before dividing keeps integer
            // division from truncating the ratio to 0.
            imageHeight = getWidth() * bmp.getHeight() / bmp.getWidth();
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageHeight);
        imageView.setLayoutParams(lp);

        // With no local bitmap the image is requested from its remote URL, and Volley's listener
        // sets it into the view. Default and error resource ids are 0, so nothing is shown until
        // the image arrives.
        if (bmp == null) {
            // 本地没有图片时，从远端加载
            String imgUrl = WEAActivityHelper.getInstance().getRemoteUrlOfImage(mCreator, imageName);
            if (!TextUtils.isEmpty(imgUrl)) {
                if (mImageLoader == null) {
                    // Returning here skips addView, so no image block is added when there is no
                    // ImageLoader.
                    return;
                }
                mImageLoader.get(imgUrl, ImageLoader.getImageListener(imageView, 0, 0));
            }
        }
        allLayout.addView(imageLayout, index);
    }

    /**
     * 删除图片后，将上下的EdiText合并
     */
    private void mergeEditText() {

        // When the first child was removed there is nothing above to merge into. A new text block
        // is added only if the layout is now empty, so deleting the last remaining block does not
        // leave the editor empty.
        if (disappearingImageIndex == 0) {
            // 删除的是第一个View，若已没有任何View，则重新添加一个EditText
            View nextView = allLayout.getChildAt(disappearingImageIndex);
            if (nextView == null) {
                RTEditText firstEdit = createEditText("点击输入详细内容，文字或图片(最多5张图片)", dip2px(EDIT_FIRST_PADDING_TOP));
                allLayout.addView(firstEdit);
                lastFocusEdit = firstEdit;
            }
        } else {
            // After the removal, index - 1 is the block that was above the image and index is the
            // block that was below it.
            View preView = allLayout.getChildAt(disappearingImageIndex - 1);
            View nextView = allLayout.getChildAt(disappearingImageIndex);
            if (preView != null && preView instanceof EditText) {
                if (null != nextView && nextView instanceof EditText) {
                    Log.d("DevTest", "合并EditText");
                    EditText preEdit = (EditText) preView;
                    EditText nextEdit = (EditText) nextView;
                    Editable preText = preEdit.getText();
                    Editable nextText = nextEdit.getText();
                    // mergeText is the same Editable object as preText, so the append changes the
                    // upper block's text in place. A newline is added only when the lower text is
                    // non-empty: "ab" and "cd" become "ab\ncd", while "ab" and "" stay "ab".
                    Editable mergeText = preText;
                    if (nextText.length() > 0) {
                        mergeText.append("\n");
                        mergeText.append(nextText);
                    }
                    allLayout.setLayoutTransition(null);
                    allLayout.removeView(nextEdit);
                    preEdit.setText(mergeText);
                    preEdit.requestFocus();
                    // preText refers to the merged Editable, so its length, and therefore the
                    // cursor, is at the end of the combined text.
                    preEdit.setSelection(preText.length(), preText.length());
                }
            }
        }

    }

    /**
     * 根据view的宽度，动态缩放bitmap尺寸
     *
     * @param width view的宽度
     */
    private Bitmap getScaledBitmap(String imageNameOrig, int width) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(imageNameOrig)) {
            // 从sd卡中获取
            if (TextUtils.isEmpty(mImgFilePath)) {
                // Defaults to the app image directory the first time, and the value is reused on
                // later calls.
                mImgFilePath = FrameworkUtil.getAppInfoStorageImgDir();
            }
            String filePath = mImgFilePath + File.separator + imageNameOrig;
            // The name is hashed into its on-disk form before any existence check.
            filePath = StringUtils.genMD5FilePath(filePath);
            int sampleSize = 1;

            // If no local file exists and the creator is positive, the copy cached under the hash
            // name of the remote URL is used. If that file is also missing, filePath becomes null,
            // no bitmap is returned, and addImageViewAtIndex downloads the image instead.
            if (!FrameworkUtil.fileIsExists(filePath) && mCreator > 0) {
                String imgUrl = WEAActivityHelper.getInstance().getRemoteUrlOfImage(mCreator, imageNameOrig);
                if (!TextUtils.isEmpty(imgUrl)) {
                    String hashName = WEAVolleyHelper.getInstance().getHashFilenameForKey(imgUrl);
                    if (!TextUtils.isEmpty(hashName)) {
                        String hashFilePath = mImgFilePath + File.separator + hashName;
                        if (FrameworkUtil.fileIsExists(hashFilePath)) {
                            filePath = hashFilePath;
                        } else {
                            filePath = null;
                        }
                    }
                }
            }

            if (filePath != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode reads only the image size and allocates no pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);

                if (width > 0 && options.outWidth > width) {
                    // Example: a file 3000 px wide in a 1080 px view gives 3000 / 1080 + 1 = 3.
                    // BitmapFactory may round the sample size down to a power of two, so the
                    // decoded bitmap can still be wider than the view.
                    sampleSize = (options.outWidth / width + 1);
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
                bitmap = BitmapFactory.decodeFile(filePath, options);
            }
        }

        return bitmap;
    }

    /**
     * 初始化transition动画，监听器
     */
    private void setupLayoutTransitions() {
        // 1.初始化transition对象
        mTransitioner = new LayoutTransition();
        allLayout.setLayoutTransition(mTransitioner);
        // 2. 设置监听，可以监听transition动画的开始和结束
        mTransitioner.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {

            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                if (!transition.isRunning() && transitionType == LayoutTransition.CHANGE_DISAPPEARING) {
                }
            }
        });
        // 3. 设置transition动画时间
        mTransitioner.setDuration(100);
    }

    /**
     * dp和pixel转换
     *
     * @param dipValue dp值
     * @return 像素值
     */

    public int dip2px(float dipValue) {
        float m = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dipValue * m + 0.5f);
    }

    /**
     * 获取最近被编辑的EditText
     *
     * @return
     */
    public RTEditText getLastFocusEdit() {
        return lastFocusEdit;
    }

    public RTEditTextListener getRTEditTextListener() {
        return mRTEditTextListener;
    }

    public void setRTEditTextListener(RTEditTextListener mRTEditTextListener) {
        // The listener is given to every existing text block here; blocks created later receive it
        // from createEditText.
        this.mRTEditTextListener = mRTEditTextListener;
        for (int index = 0; index < allLayout.getChildCount(); index++) {
            if (allLayout.getChildAt(index) instanceof RTEditText) {
                ((RTEditText) allLayout.getChildAt(index)).setRTEditTextListener(mRTEditTextListener);
            }
        }
    }

    /**
     * 生成编辑数据供外部保存
     *
     * @return 可被Gson直接解析的数据结构
     */
    public List<EditData> buildEditData() {
        // Produces one EditData per child in layout order, with inputStr set for text blocks and
        // imagePath for image blocks; this method does not fill bitmap.
        List<EditData> dataList = new ArrayList<EditData>();
        int num = allLayout.getChildCount();
        for (int index = 0; index < num; index++) {
            View itemView = allLayout.getChildAt(index);
            EditData itemData = new EditData();
            if (itemView instanceof EditText) {
                EditText item = (EditText) itemView;
                itemData.inputStr = item.getText().toString();
            } else if (itemView instanceof RelativeLayout) {
                DataImageView item = (DataImageView) itemView.findViewById(R.id.edit_imageView);
                itemData.imagePath = item.getImageName();
            }
            dataList.add(itemData);
        }

        return dataList;
    }

    private RTEditText addTextOn(int index) {
        return null;
    }

    private void addImageOn(int index, String imgName, int width) {
        // Delegates to insertImageAtIndex, which scales the bitmap to the editor's current width.
        insertImageAtIndex(index, imgName);
    }

    // Returns the JSON string, or null when no block has content, when bSave is set with an empty
    // directory, or when writing fails.
    public String exportJSON(String where, String jsonName, boolean bSave) {
        if (TextUtils.isEmpty(jsonName)) {
            jsonName = mNewRTJsonName;
        }

        ArrayList<ElementBean> content = new ArrayList<ElementBean>();
        Gson gson = new Gson();
        int num = allLayout.getChildCount();
        // Counts skipped empty text blocks so the stored indices stay contiguous. For example,
        // children "a", an empty block and an image export indices 0 and 1.
        int deductNum = 0;
        for (int index = 0; index < num; index++) {
            View itemView = allLayout.getChildAt(index);
            if (itemView instanceof RTEditText) {
                RTEditText item = (RTEditText) itemView;
                if (item != null && !TextUtils.isEmpty(item.getText())) {
                    ElementBean beanEdit = item.getJsonBean().setIndex(index - deductNum);
                    content.add(beanEdit);
                } else {
                    deductNum++;
                }
            } else if (itemView instanceof RelativeLayout) {
                DataImageView item = (DataImageView) itemView.findViewById(R.id.edit_imageView);
                if (item != null) {
                    ElementBean beanImg = item.getJsonBean().setIndex(index - deductNum);
                    content.add(beanImg);
                } else {
                    deductNum++;
                }
            }
        }

        String itemJson = null;
        if (content != null && content.size() != 0) {
            itemJson = gson.toJson(content);
            if (bSave) {
                if (TextUtils.isEmpty(where)) {
                    itemJson = null;
                } else {
                    File destFile = new File(where);
                    if (!destFile.exists()) {
                        destFile.mkdirs();
                    }

                    String md5Name = WEAEncryptUtils.md5(jsonName);
                    // No separator is inserted between where and the MD5 name; the directory
                    // itself is created first if it is absent.
                    File file = new File(where + md5Name);
                    try {
                        // A failure here is only logged; opening the FileWriter below decides
                        // whether the save fails.
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    FileWriter fw = null;
                    try {
                        // FileWriter replaces any earlier content of the file.
                        fw = new FileWriter(file);
                        fw.write(itemJson);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        itemJson = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        itemJson = null;
                    } finally {
                        if (fw != null) {
                            try {
                                fw.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return itemJson;
    }

    public void loadRTJsonString(String where, String jsonName, final WEACallbackListener callbackListener) {

        if (TextUtils.isEmpty(jsonName)) {
            jsonName = mNewRTJsonName;
        }

        // Loading runs in AsyncTaskLoadJsonData. callbackListener receives null for missing or
        // empty content and the raw JSON string after a successful rebuild.
        new AsyncTaskLoadJsonData(where, jsonName, new WEACallbackListener() {
            @Override
            public void onFinish(Object object) {
                if (object == null) {
                    if (callbackListener != null) {
                        callbackListener.onFinish(null);
                    }
                    return;
                } else if (object instanceof String) {
                    String content = (String) object;
                    if (TextUtils.isEmpty(content)) {
                        if (callbackListener != null) {
                            callbackListener.onFinish(null);
                        }
                        return;
                    }
                    // 直接一次性将json串中的各个type字段信息转换为EditText/ImageView并添加到allLayout中
                    allLayout.removeAllViews();// 清空原有的view

                    Gson gson = new Gson();
                    // Gson parses into untyped maps, so every JSON number arrives as a Double;
                    // this is why the values are cast to Double and rounded.
                    ArrayList<LinkedTreeMap> beans = gson.fromJson(content, ArrayList.class);
                    if (beans == null) {
                        restoreLastFocusEdit();
                        if (callbackListener != null) {
                            callbackListener.onFinish(null);
                        }
                        return;
                    }
                    for (LinkedTreeMap<String, Object> bean : beans) {
                        Double type = (Double) bean.get("type");
                        int typeVal = (int) Math.round(type);
                        switch (typeVal) {
                            case RTConstants.TYPE_TEXT:
                            case RTConstants.TYPE_ITEM:
                                // 文本
                                Double index = (Double) bean.get("index");
                                int indexVal = (int) Math.round(index);
                                String encodedText = (String) bean.get("text");
                                String text = "";
                                try {
                                    text = URLDecoder.decode(encodedText, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    Log.e(TAG, "loadRTJsonString: invalid text string, " + e.getMessage());
                                }

                                SpannableString spannable = new SpannableString(text);
                                Log.d(TAG, "loadRTJsonString: text:" + spannable);

                                if (!TextUtils.isEmpty(spannable)) {
                                    if (bean.containsKey("defaultSize")) {
                                        // The default size is stored before the block is created,
                                        // so createEditText applies it to this block and to later
                                        // ones.
                                        mDefaultTextSizeSp = RTHelper.gson2Int(bean.get("defaultSize"));
                                    }
                                    RTHelper.populateAdditionalStyles(bean, spannable);
                                    // addView needs indexVal to be at most the current child
                                    // count. An index past it, left by skipped entries, appends
                                    // at the end instead.
                                    addEditTextAtIndex(Math.min(indexVal, allLayout.getChildCount()), spannable);
                                }
                                break;
                            case RTConstants.TYPE_IMAGE:
                                // 图片
                                index = (Double) bean.get("index");
                                indexVal = (int) Math.round(index);
                                String imgPath = (String) bean.get("imgPath");
                                Double widthD = (Double) bean.get("width");
                                int width = (int) Math.round(widthD);
                                // The same index clamping as for text applies. The bitmap is
                                // scaled to the editor's current width in insertImageAtIndex.
                                addImageOn(Math.min(indexVal, allLayout.getChildCount()), imgPath, width);
                                mbImgInserting = true;
                                break;
                            default:
                                break;
                        }
                    }

                    // removeAllViews discarded the previous focus target, so a live text block
                    // must be chosen again before any insertion.
                    restoreLastFocusEdit();
                    if (callbackListener != null) {
                        callbackListener.onFinish(content);
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // Errors from the loader are only logged and passed to the caller; the current
                // blocks are left unchanged.
                Log.e(TAG, "onError: " + volleyError.getMessage());
                if (callbackListener != null) {
                    callbackListener.onError(volleyError);
                }
            }
        }).execute();
    }

    private void restoreLastFocusEdit() {
        lastFocusEdit = null;
        // Searches from the bottom and stops at the first text block found, so the last text block
        // becomes the target.
        for (int i = allLayout.getChildCount() - 1; i >= 0 && lastFocusEdit == null; i--) {
            if (allLayout.getChildAt(i) instanceof RTEditText) {
                lastFocusEdit = (RTEditText) allLayout.getChildAt(i);
            }
        }
        if (lastFocusEdit == null) {
            // If the layout holds only images or nothing at all, an empty block is appended so
            // that insertion always has a target.
            addEditTextAtIndex(allLayout.getChildCount(), "");
            lastFocusEdit = (RTEditText) allLayout.getChildAt(allLayout.getChildCount() - 1);
        }
    }

    // Returns the image names in layout order, or null instead of an empty list when no image has
    // a non-empty name.
    public List<String> filterRTImageNames() {
        List<String> imgNameList = new ArrayList<String>(10);
        int num = allLayout.getChildCount();
        for (int index = 0; index < num; index++) {
            View itemView = allLayout.getChildAt(index);
            if (itemView instanceof RelativeLayout) {
                DataImageView item = (DataImageView) itemView.findViewById(R.id.edit_imageView);
                if (item != null) {
                    String imgName = item.getImageName();
                    if (!TextUtils.isEmpty(imgName)) {
                        imgNameList.add(imgName);
                    }
                }
            }
        }

        if (imgNameList.isEmpty()) {
            imgNameList = null;
        } else {
            ((ArrayList) imgNameList).trimToSize();
        }
        return imgNameList;
    }

    // Reads the file that exportJSON saves in the app image directory under the MD5 of jsonName,
    // joining its lines without separators. Returns null when the file is missing, unreadable or
    // empty.
    public static List<String> filterRTImageNamesOfData(String jsonName) {
        List<String> imgNames = null;
        String content = "";

        String tempSavePath = FrameworkUtil.getAppInfoStorageImgDir() + File.separator;
        String md5Name = WEAEncryptUtils.md5(jsonName);
        File file = new File(tempSavePath + md5Name);
        if (!file.exists()) {
            Log.d("LoadJsonData", "doInBackground: file not existed," + file.getAbsolutePath());
        } else {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                String tempString = null;
                while ((tempString = reader.readLine()) != null) {
                    content += tempString;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (TextUtils.isEmpty(content)) {
                Log.d("LoadJsonData", "doInBackground: empty content");
            }

            if (!TextUtils.isEmpty(content)) {
                imgNames = filterRTImageNames(content);
            }
        }

        return imgNames;
    }

    // Applies the same null-for-empty rule as the instance version. Only entries whose type rounds
    // to TYPE_IMAGE and whose imgPath is non-empty are added.
    public static List<String> filterRTImageNames(String content) {
        List<String> imgNameList = null;
        Gson gson = new Gson();
        ArrayList<LinkedTreeMap> beans = gson.fromJson(content, ArrayList.class);
        if (beans != null && !beans.isEmpty()) {
            imgNameList = new ArrayList<String>(10);
            for (LinkedTreeMap<String, Object> bean : beans) {
                Double type = (Double) bean.get("type");
                int typeVal = (int) Math.round(type);
                if (typeVal == RTConstants.TYPE_IMAGE) { // 图片
                    Double index = (Double) bean.get("index");
                    int indexVal = (int) Math.round(index);
                    String imgPath = (String) bean.get("imgPath");
                    Double widthD = (Double) bean.get("width");
                    int width = (int) Math.round(widthD);

                    if (!TextUtils.isEmpty(imgPath)) {
                        imgNameList.add(imgPath);
                    }
                }
            }

            if (imgNameList.isEmpty()) {
                imgNameList = null;
            } else {
                ((ArrayList) imgNameList).trimToSize();
            }
        }
        return imgNameList;
    }

    public String getImgFilePath() {
        return mImgFilePath;
    }

    public void setImgFilePath(String imgFilePath) {
        this.mImgFilePath = imgFilePath;
    }

    // Only the names stored in the views change; files on disk are not touched. Each name with a
    // positive random id becomes "1" + actId + "_" + randomId with the old extension appended, so
    // actId 42 and random id 7 give the base "142_7".
    public void replaceFileNameImgs(long actId) {
        Log.d(TAG, "replaceFileNameImgs: actId:" + actId);
        if (actId > 0) {
            int num = allLayout.getChildCount();
            for (int index = 0; index < num; index++) {
                View itemView = allLayout.getChildAt(index);
                if (itemView instanceof RelativeLayout) {
                    DataImageView item = (DataImageView) itemView.findViewById(R.id.edit_imageView);
                    if (item != null) {
                        String imgName = item.getImageName();
                        if (!TextUtils.isEmpty(imgName)) {
                            long randomId = WEAActivityHelper.getInstance().getFileRandomId(imgName);
                            if (randomId > 0) {
                                String imgNameDst = "1" + actId + "_" + randomId;
                                String extension = StringUtils.getFileExtension(imgName);
                                imgName = StringUtils.stringByAppendingPathExtension(imgNameDst, extension);
                                item.setImageName(imgName);
                            }
                        }
                    }
                }
            }
        }
    }

    public long getCreator() {
        return mCreator;
    }

    public void setCreator(long creator) {
        this.mCreator = creator;
    }

    // Holder filled by buildEditData; each instance has at most one of inputStr or imagePath set.
    public class EditData {
        String inputStr; // 输入文本
        String imagePath; // 图片地址
        Bitmap bitmap; // 图片
    }

}
