/*
 * Hosts a rich text editor and its formatting toolbar for the detail content of an activity that
 * is being created or edited, on behalf of an ActNewActivity host. On start it loads the content
 * from a local JSON file and records the content and its image names on the host, so the host can
 * compare them later. Editor and toolbar callbacks apply effects, keep undo history in an
 * RTOperationManager and sync the toolbar with the selection. Text changes and image removals, the
 * latter arriving through EventBus between onCreate and onDestroy, send message 272 to the host.
 * The host later calls saveRTJsonDataLocally or the export helpers to persist the content.
 */
package com.privatro.weact.functions.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.ui.activity.ActNewActivity;
import com.privatro.weact.othershelper.richtext.effects.AbsoluteSizeEffect;
import com.privatro.weact.othershelper.richtext.effects.AlignmentEffect;
import com.privatro.weact.othershelper.richtext.effects.BackgroundColorEffect;
import com.privatro.weact.othershelper.richtext.effects.BoldEffect;
import com.privatro.weact.othershelper.richtext.effects.BulletEffect;
import com.privatro.weact.othershelper.richtext.effects.Effect;
import com.privatro.weact.othershelper.richtext.effects.Effects;
import com.privatro.weact.othershelper.richtext.effects.ForegroundColorEffect;
import com.privatro.weact.othershelper.richtext.effects.ItalicEffect;
import com.privatro.weact.othershelper.richtext.effects.NumberEffect;
import com.privatro.weact.othershelper.richtext.effects.SpanCollectMode;
import com.privatro.weact.othershelper.richtext.effects.StrikethroughEffect;
import com.privatro.weact.othershelper.richtext.effects.SubscriptEffect;
import com.privatro.weact.othershelper.richtext.effects.SuperscriptEffect;
import com.privatro.weact.othershelper.richtext.effects.TypefaceEffect;
import com.privatro.weact.othershelper.richtext.effects.UnderlineEffect;
import com.privatro.weact.othershelper.richtext.events.RTImageEvent;
import com.privatro.weact.othershelper.richtext.events.RTTextEvent;
import com.privatro.weact.othershelper.richtext.richeditor.RTEditText;
import com.privatro.weact.othershelper.richtext.richeditor.RichTextEditor;
import com.privatro.weact.othershelper.richtext.spans.LinkSpan;
import com.privatro.weact.othershelper.richtext.spans.RTSpan;
import com.privatro.weact.othershelper.richtext.toolbar.RTEditTextListener;
import com.privatro.weact.othershelper.richtext.toolbar.RTInputToolBar;
import com.privatro.weact.othershelper.richtext.toolbar.RTToolbarListener;
import com.privatro.weact.othershelper.richtext.utils.RTHelper;
import com.privatro.weact.othershelper.richtext.utils.RTOperationManager;
import com.privatro.weact.othershelper.richtext.utils.RTTypeface;
import com.privatro.weact.othershelper.richtext.utils.Selection;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NewActDetailFragment extends NewActBaseFragment
        implements RTEditTextListener, RTToolbarListener {

    private static final String TAG = NewActDetailFragment.class.getSimpleName();
    protected View mFrgmtView;

    /**
     * Default name of the JSON file used for a new activity and as the temporary save target;
     * assignData loads it, and saveRTJsonDataLocally writes to it or deletes it.
     */
    private String mNewImgName = "output_img.jpg";
    private String mNewRTJsonName = "1001_01.json";
    /**
     * Directory shared by loading, saving and deleting the JSON files; it already ends with a
     * separator.
     */
    private static final String tempSavePath = FrameworkUtil.getAppInfoStorageImgDir() + File.separator;
    private static final File PHOTO_DIR = new File(
            Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    /**
     * Background looper used only by insertBitmap; started in onCreate and quit in onDestroy.
     */
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;
    /**
     * Set before the image picker opens so that the following onStart skips reloading the content,
     * then cleared there.
     */
    private boolean mbeOnInsertingImg;

    private RichTextEditor mRTEditor;
    private RTInputToolBar mInputToolBar;
    /**
     * Undo/redo history; operations are recorded in onTextChanged and onClearFormatting and
     * replayed in onUndo and onRedo.
     */
    private transient RTOperationManager mOPManager;
    /**
     * These two flags coordinate the delayed focus-loss handling in onFocusChanged and
     * changeFocus, and are read under a lock on this fragment.
     */
    private transient boolean mIsPendingFocusLoss;
    private transient boolean mCancelPendingFocusLoss;
    /**
     * Range of the link being created or edited, captured by onCreateLink or getLinkText.
     */
    private Selection mLinkSelection;
    private long mActivityId;

    private ActNewActivity thisActivity = null;

    /*handles image-added and error messages*/
    private Handler mDetailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 256 carries an image name and message 512 carries an error text; other codes
            // are ignored.
            Object objRet = msg.obj;
            switch (msg.what) {
                case 256: {
                    if (objRet != null) {
                        String imageUrl = objRet.toString();
                        Log.d(TAG, "detail content handleMessage: 图片添加成功,fileName:" + imageUrl);
                        /* this is original image, insert into RE */
                        if (!imageUrl.contains("thumbnail")) {
                            String originPath = WEAActivityHelper.getInstance()
                                    .getImageFilePath(imageUrl);
                            // The local file is looked up by its MD5-derived path; when the file
                            // is absent the image is not inserted, but its name is still added to
                            // the host's list on the next line.
                            String fullPath = StringUtils.genMD5FilePath(originPath);
                            if (FrameworkUtil.fileIsExists(fullPath)) {
                                    /* only when exists(downloaded) */
                                insertBitmap(imageUrl);
                            }
                            thisActivity.getImgRTFileItems().add(imageUrl);
                        }
                    }
                }
                break;
                case 512: {
                    // A null payload falls back to a fixed message so a toast is always shown.
                    String msgTip = (objRet == null) ? "未知错误" : objRet.toString();
                    MsgUtil.showToast(thisActivity, msgTip);
                }
                break;
            }
        }
    };

    /**
     * Lets other code post messages 256 and 512 to this fragment's main-thread handler.
     */
    public Handler getDetailHandler() {
        return mDetailHandler;
    }


    public static NewActDetailFragment newInstance(String content) {
        Log.i(TAG, "newInstance: ");
        NewActDetailFragment fragment = new NewActDetailFragment();
        // mContent is inherited from the base fragment; onCreate may replace it with a saved
        // value.
        fragment.mContent = content;

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the value written by onSaveInstanceState under the same key.
        if ((savedInstanceState != null) && savedInstanceState.containsKey("NewActBaseFragment:Content")) {
            mContent = savedInstanceState.getString("NewActBaseFragment:Content");
        }

        // The host must be an ActNewActivity, or this cast fails; most methods below dereference
        // thisActivity without a null check.
        thisActivity = (ActNewActivity) getActivity();

        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
        mbeOnInsertingImg = false;

        // Registration enables the @Subscribe handlers OnRTImageEvent and OnRTTextEvent; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState: ");
        outState.putString("NewActBaseFragment:Content", mContent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        initData();
        initView(inflater, container);
        initListener();
        return mFrgmtView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: onInsertingImg: " + mbeOnInsertingImg);
        /* reload the content unless returning from inserting an image */
        if (!mbeOnInsertingImg) {
            assignData();
        } else {
            mbeOnInsertingImg = false;
        }
    }

    @Override
    public void onDestroy() {
        if (mWorkThread != null) {
            // After the quit, mWorkHandler is set to null, so insertBitmap becomes a no-op and
            // posts nothing to a dead thread.
            mWorkThread.quit();
            mWorkHandler = null;
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //=================================================

    public void initData() {
        // Without an activity item (a new activity), mActivityId keeps its previous value, which
        // is 0 on a fresh fragment.
        if (thisActivity.getActivityItem() != null) {
            mActivityId = thisActivity.getActivityItem().getEntityId();
        }
    }

    public void initView(LayoutInflater inflater, ViewGroup container) {
        // The view and editor are built once and reused across onCreateView calls, so editor state
        // survives the view being recreated.
        if (null == mFrgmtView) {
            mFrgmtView = inflater.inflate(R.layout.rte_fragment_main, container, false);

            mInputToolBar = (RTInputToolBar) mFrgmtView.findViewById(R.id.wea_rte_toolbar);
            mInputToolBar.setToolbarListener(this);

            mRTEditor = (RichTextEditor) mFrgmtView.findViewById(R.id.richEditor);
            mRTEditor.setRTEditTextListener(this);

            mOPManager = new RTOperationManager();

            if (thisActivity.getActivityItem() != null) {
                mRTEditor.setCreator(thisActivity.getActivityItem().getCreator());

            } else {
                mRTEditor.setCreator(0L);
            }
        }
        Log.d(TAG, "initContentView: FrgmtView: " + mFrgmtView.toString());
        // A reused view may still be attached to its old parent, and Android refuses to add a view
        // that already has a parent, so it is detached before being returned.
        ViewGroup p = (ViewGroup) mFrgmtView.getParent();
        if (p != null) {
            p.removeView(mFrgmtView);
        }
    }

    private void initListener() {

    }

    /*loads the local rich text json into the editor and records its images on the activity*/
    private void assignData() {

        String fileName = getFileNameOfJsonData();

        // The callback receives the loaded JSON as a String; load failures reach onError, which
        // does nothing, so the old-content fields keep whatever they held.
        mRTEditor.loadRTJsonString(tempSavePath, fileName, new WEACallbackListener() {
            @Override
            public void onFinish(Object result) {
                if ((null != result) && (result instanceof String)) {
                    /* set old content to thisActivity object for later comparison */
                    thisActivity.setOldRichEditJsonString((String) result);

                    // fetch rt images within the rich edit content
                    String textContent = (String) result;

                    List<String> rtImgFiles = mRTEditor.filterRTImageNames(textContent);
                    // With no images found, the three lists on the host are left as they were
                    // rather than emptied.
                    if ((rtImgFiles != null) && (rtImgFiles.size() > 0)) {
                        int count = rtImgFiles.size();
                        String[] rtImgArr = new String[count];
                        rtImgArr = rtImgFiles.toArray(rtImgArr);
                        // Each list gets its own copy of the names, so later removals from the
                        // working list (OnRTImageEvent) leave the old and kept snapshots
                        // unchanged.
                        thisActivity.setOldRTImgFilesArr(new CopyOnWriteArrayList<>(rtImgArr));
                        thisActivity.setOldRTKeptImgFilesArr(new CopyOnWriteArrayList<String>(rtImgArr));

                        thisActivity.setImgRTFileItems(new CopyOnWriteArrayList<>(rtImgArr));
                    }
                } else {
                    thisActivity.setOldRichEditJsonString(null);
                }

                Log.d(TAG, "assignData onFinish: json string:\n" + result);
            }

            @Override
            public void onError(VolleyError error) {
            }
        });

    }

    /**
     * Picks the JSON file to load: the default name for a new activity, or, when editing an item,
     * the item's stored file name.
     */
    public String getFileNameOfJsonData() {
        String fileNameJson = mNewRTJsonName;   // new activity

        if (thisActivity.isEditing() && (thisActivity.getActivityItem() != null)) {
            String originalName = thisActivity.getActivityItem().getAttrContentFileName();

            if (!TextUtils.isEmpty(originalName)) {
                fileNameJson = originalName;
            } else { /*no file name set yet, build one from the activity id*/
                // For example, mActivityId 42 gives "142_01.json", while mActivityId 0 gives
                // "1001_01.json", the same as the default name.
                fileNameJson = "1" + ((mActivityId > 0) ? ("" + mActivityId) : "001") + "_01.json";
            }
        }
        return fileNameJson;
    }

    /* receive those image removed from RichEdit
    * then remove the info from image list of activity*/
    @Subscribe
    public void OnRTImageEvent(RTImageEvent event) {
        Log.d(TAG, "OnRTImageEvent: removed image:" + event.getImageName());
        if (event != null) {
            String imgName = event.getImageName();
            // Only removals with a non-empty name are handled; additions arrive through the 256
            // message instead.
            if (event.wasRemoved() && (!TextUtils.isEmpty(imgName))) {
                thisActivity.getImgRTFileItems().remove(imgName);
                sendMesgToEnableSaveMenu(imgName);
            }
        }
    }

    /*listen to the RichEdit text changed event, when true, enable save menu item*/
    @Subscribe
    public void OnRTTextEvent(RTTextEvent event) {

        if (event != null) {
            // Events reporting no change are ignored, so the save menu is only enabled by a real
            // edit.
            boolean bChanged = event.isbChanged();
            if (bChanged) {
                sendMesgToEnableSaveMenu("textChanged");
            }
        }
    }

    /**
     * Sends message 272 to the host with a payload that is either an image name or "textChanged".
     */
    public void sendMesgToEnableSaveMenu(String objInfo) {
        // enable save menu
        Message mesg = new Message();
        mesg.what = 272;
        mesg.obj = objInfo;
        thisActivity.sendHandlerMesg((mesg));

    }

    private void insertBitmap(final String imagePath) {
        if (mWorkHandler != null) {
            // The insertion runs on the background looper, not on the caller's thread.
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRTEditor.insertImage(imagePath);
                }
            });
        }
    }


    @Override
    public void onPickOrCaptureImage() {

        // keep the content from being reloaded in onStart
        mbeOnInsertingImg = true;

        thisActivity.showActionSheetForPhoto();
    }

    @Override
    public void onHideKeyboard() {
        Log.d("MainActivity", "onHideKeyboard: ");
        if (mRTEditor != null) {
            mRTEditor.hideKeyBoard();
        }
    }

    @Override
    public void onCaptureImage() {

    }


    @Override
    public <V, C extends RTSpan<V>> void onEffectSelected(Effect<V, C> effect, V value) {

        if (mRTEditor != null) {
            // Effects go to whichever RTEditText last had focus; with none, the toolbar action
            // does nothing.
            RTEditText rtEditText = mRTEditor.getLastFocusEdit();
            if (rtEditText != null) {
                rtEditText.applyEffect(effect, value);
            }
        }

    }

    @Override
    public void onUndo() {
        // Undo and redo replay the operations recorded for this editor, so only changes made
        // through onTextChanged and onClearFormatting can be reversed.
        RTEditText editor = mRTEditor.getLastFocusEdit();
        if (editor != null) {
            mOPManager.undo(editor);
        }
    }

    @Override
    public void onRedo() {
        RTEditText editor = mRTEditor.getLastFocusEdit();
        if (editor != null) {
            mOPManager.redo(editor);
        }

    }

    @Override
    public void onClearFormatting() {
        final RTEditText editor = mRTEditor.getLastFocusEdit();
        if (editor != null) {
            // Snapshots of the selection and spannable are taken before and after clearing, so the
            // whole clear is recorded as one undoable operation instead of one per effect.
            int selStartBefore = editor.getSelectionStart();
            int selEndBefore = editor.getSelectionEnd();
            Spannable oldSpannable = editor.cloneSpannable();
            // Every formatting effect removes its own spans within the selection.
            for (Effect effect : Effects.FORMATTING_EFFECTS) {
                effect.clearFormattingInSelection(editor);
            }

            int selStartAfter = editor.getSelectionStart();
            int selEndAfter = editor.getSelectionEnd();
            Spannable newSpannable = editor.cloneSpannable();
            mOPManager.executed(editor, new RTOperationManager.TextChangeOperation(oldSpannable,
                    newSpannable, selStartBefore, selEndBefore, selStartAfter, selEndAfter));
        }
    }

    @Override
    public void onCreateLink() {
        RTEditText editor = mRTEditor.getLastFocusEdit();
        if (editor != null) {
            // EXACT mode collects only link spans that match the current selection.
            List<RTSpan<String>> links = Effects.LINK.getSpans(editor.getText(),
                    new Selection(editor), SpanCollectMode.EXACT);
            if (links.isEmpty()) {
                String linkText = editor.getSelectedText();
                try {
                    new URL(linkText);
                } catch (MalformedURLException e) {
                }
                // With no existing link, the current selection becomes the range of the new link.
                mLinkSelection = editor.getSelection();

            } else {
                // When several links match, only the first is used.
                RTSpan<String> linkSpan = links.get(0);
                String value = linkSpan.getValue();
                getLinkText(editor, linkSpan);
            }
        }
    }

    /**
     * Returns the text covered by the span and records its range as mLinkSelection; returns null
     * if the span is no longer attached to the text or ends past it.
     */
    private String getLinkText(RTEditText editor, RTSpan<String> span) {

        Spannable spannable = editor.getText();
        int start = spannable.getSpanStart(span);
        int end = spannable.getSpanEnd(span);

        String linkText = null;
        // getSpanStart and getSpanEnd return -1 for a span not in the spannable; in that case the
        // editor's selection is used as the range.
        if (start < 0 || end < 0 || end > spannable.length()) {
            mLinkSelection = editor.getSelection();
        } else {
            linkText = spannable.subSequence(start, end).toString();
            mLinkSelection = new Selection(start, end);
        }
        return linkText;
    }

    ///////// RTEditText Listener /////////
    @Override
    public void onClick(RTEditText editor, LinkSpan span) {

    }

    @Override
    public void onRestoredInstanceState(RTEditText editor) {

    }

    /**
     * Only editors using rich text formatting take part. A focus loss is not handled at once: it
     * is marked pending and completed 10 ms later on the main thread, and any focus change that
     * arrives while it is pending sets the cancel flag.
     */
    @Override
    public void onFocusChanged(RTEditText editor, boolean focused) {
        if (editor.usesRTFormatting()) {
            synchronized (this) {
                if (mIsPendingFocusLoss) {
                    mCancelPendingFocusLoss = true;
                }
            }
            if (focused) {
                changeFocus();

            } else {
                mIsPendingFocusLoss = true;
                mDetailHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changeFocus();
                    }
                }, 10);
            }
        }
    }

    /**
     * Ends a pending focus change by clearing both flags under the same lock used in
     * onFocusChanged.
     */
    private void changeFocus() {
        synchronized (this) {
            if (!mCancelPendingFocusLoss) {

            }
            mCancelPendingFocusLoss = false;
            mIsPendingFocusLoss = false;
        }
    }

    /**
     * Reads every effect at the selection and mirrors it in the toolbar. On/off effects become
     * toggles; value effects (alignment, typeface, size, colors) are shown only when the selection
     * has exactly one value, otherwise a fallback is used.
     */
    @Override
    public void onSelectionChanged(RTEditText editor, int selStart, int selEnd) {
        if (editor != null) {
            boolean beBold = false;
            boolean beItalic = false;
            boolean beUnderLine = false;
            boolean beStrikethrough = false;
            boolean beSuperScript = false;
            boolean beSubScript = false;
            boolean beBullet = false;
            boolean beNumber = false;
            List<Layout.Alignment> alignmentList = null;
            List<RTTypeface> typefaceList = null;
            List<Integer> fontSizeList = null;
            List<Integer> fontColorList = null;
            List<Integer> bgColorList = null;

            // An effect missing from the selection leaves its toggle false and its value list
            // null, which selects the fallbacks below.
            for (Effect effect : Effects.ALL_EFFECTS) {
                if (effect.existsInSelection(editor)) {
                    if (effect instanceof BoldEffect) {
                        beBold = true;
                    } else if (effect instanceof ItalicEffect) {
                        beItalic = true;
                    } else if (effect instanceof UnderlineEffect) {
                        beUnderLine = true;
                    } else if (effect instanceof StrikethroughEffect) {
                        beStrikethrough = true;
                    } else if (effect instanceof SuperscriptEffect) {
                        beSuperScript = true;
                    } else if (effect instanceof SubscriptEffect) {
                        beSubScript = true;
                    } else if (effect instanceof BulletEffect) {
                        beBullet = true;
                    } else if (effect instanceof NumberEffect) {
                        beNumber = true;
                    } else if (effect instanceof AlignmentEffect) {
                        alignmentList = Effects.ALIGNMENT.valuesInSelection(editor);
                    } else if (effect instanceof TypefaceEffect) {
                        typefaceList = Effects.TYPEFACE.valuesInSelection(editor);
                    } else if (effect instanceof AbsoluteSizeEffect) {
                        fontSizeList = Effects.FONTSIZE.valuesInSelection(editor);
                    } else if (effect instanceof ForegroundColorEffect) {
                        fontColorList = Effects.FONTCOLOR.valuesInSelection(editor);
                    } else if (effect instanceof BackgroundColorEffect) {
                        bgColorList = Effects.BGCOLOR.valuesInSelection(editor);
                    }
                }
            }

              /* after judge the selection, set corresponding info to toolbar */

            mInputToolBar.setBold(beBold);
            mInputToolBar.setItalic(beItalic);
            mInputToolBar.setUnderline(beUnderLine);
            mInputToolBar.setStrikethrough(beStrikethrough);
            mInputToolBar.setSuperscript(beSuperScript);
            mInputToolBar.setSubscript(beSubScript);
            mInputToolBar.setBullet(beBullet);
            mInputToolBar.setNumber(beNumber);

            if (alignmentList != null && alignmentList.size() == 1) {
                mInputToolBar.setAlignment(alignmentList.get(0));
            } else {
                // With mixed or no alignment, the default is derived from the text direction:
                // right-to-left text gives ALIGN_OPPOSITE, otherwise ALIGN_NORMAL.
                boolean rtl = RTHelper.isRTL(editor.getText(), selStart, selEnd);
                mInputToolBar.setAlignment(rtl ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL);
            }

            if (typefaceList != null && typefaceList.size() == 1) {
                mInputToolBar.setFont(typefaceList.get(0));
            } else {
                mInputToolBar.setFont(null);
            }

            // With no size span, the editor's own size is shown, rounded (15.6 becomes 16); with
            // mixed sizes, -1 is passed.
            if (fontSizeList == null) {
                mInputToolBar.setFontSize(Math.round(editor.getTextSize()));
            } else if (fontSizeList.size() == 1) {
                mInputToolBar.setFontSize(fontSizeList.get(0));
            } else {
                mInputToolBar.setFontSize(-1);
            }

            if (fontColorList != null && fontColorList.size() == 1) {
                mInputToolBar.setFontColor(fontColorList.get(0));
            } else {
                mInputToolBar.removeFontColor();
            }

            if (bgColorList != null && bgColorList.size() == 1) {
                mInputToolBar.setBGColor(bgColorList.get(0));
            } else {
                mInputToolBar.removeBGColor();
            }
        }
    }

    @Override
    public void onTextChanged(RTEditText editor, Spannable before, Spannable after,
                              int selStart, int selEnd, int afterChangeSelStart, int afterChangeSelEnd) {

        // Each change is recorded with the selection before and after it, so undo and redo can
        // restore the cursor as well as the text.
        RTOperationManager.TextChangeOperation op = new RTOperationManager.TextChangeOperation(before, after,
                selStart, selEnd, afterChangeSelStart, afterChangeSelEnd);
        mOPManager.executed(editor, op);
        sendMesgToEnableSaveMenu("textChanged");
    }

    @Override
    public void onRichTextEditingChanged(RTEditText editor, boolean enabled) {
    }

    // =============================================
    //  END OF RTEditText Listener
    // =============================================

    public void saveRTJsonDataLocally(boolean bToTemp, boolean bRemoveTemp) {

        // With bToTemp the content goes to the default temporary file; otherwise it is saved under
        // a name derived from the activity id, and that name is also stored on the activity item,
        // so getActivityItem must be non-null.
        String jsonFileName = "";
        if (!bToTemp) {
            mActivityId = thisActivity.getActivityItem().getEntityId();
            jsonFileName = WEAActivityHelper.getInstance().getFileNameOfDetailData(mActivityId);
            thisActivity.getActivityItem().setAttrContentFileName(jsonFileName);  // set to activity object attr
        } else {
            /* save to the temporary json file */
            jsonFileName = mNewRTJsonName;
        }

        mRTEditor.exportJSON(tempSavePath, jsonFileName, true);

        // The temporary file is deleted only after a save to the final file, and only when the
        // caller asks for it, using the same MD5-derived path form used to look up files.
        if (!bToTemp && bRemoveTemp) {
            String tempPath = tempSavePath + File.separator + mNewRTJsonName;
            String fullPath = StringUtils.genMD5FilePath(tempPath);
            FrameworkUtil.deleteSingleFile(fullPath);
        }
    }

    /**
     * Returns the editor content as a JSON string; unlike saveRTJsonDataLocally, it passes no path
     * or file name and a false flag.
     */
    public String getRichTextContent() {
        return mRTEditor.exportJSON(null, null, false);
    }

    public void replaceFileNameImgs(long activityId) {
        // Before onCreateView has built the editor, this does nothing.
        if (mRTEditor != null) {
            mRTEditor.replaceFileNameImgs(activityId);
        }
    }

    public List<String> filterRTImageNames() {
        if (mRTEditor != null) {
            return mRTEditor.filterRTImageNames();
        }
        // Null means the editor has not been created yet, as opposed to an empty list of images.
        return null;
    }

}
