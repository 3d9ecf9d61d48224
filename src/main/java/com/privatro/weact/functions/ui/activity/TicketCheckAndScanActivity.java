/*
 * Checks event tickets, either by QR scan or by a typed numeric code, for the signed-in user.
 * Decoded scan text arrives through handleScanResult, and the OK button sends the typed code; both
 * go to checkOrderTicket. That method strips spaces and requires at least 12 characters. It then
 * calls the order manager with a progress dialog shown and answers with a dialog whose buttons
 * either restart the scanner or close the screen. While typing, a text watcher inserts a space
 * after each of the first two groups of four digits. The activity is registered on EventBus from
 * onCreate to onDestroy, so a bottom-offset event can move the switch-to-code button.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.view.TicketScannerTopActionBar;
import com.privatro.weact.functions.event.WEAOrderBusEvent;
import com.privatro.weact.functions.event.WEAScannerBusEvent;
import com.privatro.weact.functions.mgr.OrderMgrImpl;
import com.privatro.weact.functions.mgr.OrderMgrIntf;
import com.privatro.weact.user.qrcode.decoding.BaseCaptureActivity;
import com.privatro.weact.user.qrcode.ui.QRImageScannerView;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TicketCheckAndScanActivity extends BaseCaptureActivity implements
        SurfaceHolder.Callback {

    private static final String TAG = TicketCheckAndScanActivity.class.getSimpleName();

    private SurfaceView mSurFaceView;
    private TicketScannerTopActionBar mTopActionBar;
    
    /**
     * Read once in onCreate and sent with every ticket check; a user change while this screen is
     * open is not picked up.
     */
    private long gCurrUserId;

    /**
     * 是否已经打开了鼠光灯
     */
    private boolean bLighting = false;
    /**
     * 打开灯光
     */
    private ImageView mTorchImgV;
    /*
     * 二维码扫描提示
     */
    private TextView mqrCodeHintTV;
   
    /**
     * Tapping it switches to code entry; refreshBottomOffset sets its bottom margin from the
     * scanner view.
     */
    private TextView mNumCodeBtnTV;
    
    /* 数字码输入区域  */
    private LinearLayout mNumCodeInputLyt;  
    /**
     * Typed-code field; its watcher keeps mInputCode in step and adds the group spaces.
     */
    private EditText mNumCodeEt;
    
    /**
     * Latest text of the code field as the watcher left it, spaces included; it stays null until
     * the first edit, and checkOrderTicket removes the spaces.
     */
    private String mInputCode = null;
    
    //进度框
    private ProgressDialog mProgress = null;

    /**
     * Order manager used only for the ticket-check call in checkOrderTicket.
     */
    private OrderMgrIntf mOrderMgr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.order_ticket_scanner_view);

        mSurFaceView = (SurfaceView) findViewById(R.id.preview_view);
        // Assigns the scanner overlay field inherited from the base class; refreshBottomOffset and
        // showHideNumCodeInput read its offset and visibility.
        qrImageScannerView = (QRImageScannerView)findViewById(R.id.scanner_view);
        mTorchImgV = (ImageView) findViewById(R.id.order_ticket_scanner_light_imgv);
        mqrCodeHintTV = (TextView) findViewById(R.id.order_ticket_scanner_qrcode_hint_tv);
        mNumCodeBtnTV = (TextView) findViewById(R.id.order_ticket_scanner_numcode_tv);
        mNumCodeInputLyt = (LinearLayout) findViewById(R.id.order_ticket_numcode_input_llyt);
        mNumCodeEt =  (EditText) findViewById(R.id.order_ticket_numcode_input_et);
        
        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        if (mOrderMgr == null) {
            mOrderMgr = new OrderMgrImpl();
        }
         
        // One dialog is made here and reused for every check; onDestroy cancels it and drops the
        // reference.
        mProgress = new ProgressDialog(this);

        initActionBar();
        initListener();

        // Registered last and removed in onDestroy, so events are received for the whole lifetime
        // of the activity, including while it is in the background.
        EventBus.getDefault().register(this);
    }
    
    /*
     * 初始化ActionBar
     */
    public void initActionBar() {
        mTopActionBar = (TicketScannerTopActionBar) this.findViewById(R.id.ticket_scanner_top_actionbar);
        // The action bar gets this activity as its parent; its title is later switched by
        // showHideNumCodeInput.
        mTopActionBar.setParent(this);
        mTopActionBar.setTitle(this.getString(R.string.order_ticket_scan_qrcode_title));
    }

    /**
     * Sets up the torch toggle and the code formatter; each is skipped when its view is missing
     * from the layout.
     */
    private void initListener() {
        // 1.Torch
        if (mTorchImgV != null) {
            mTorchImgV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The icon follows the boolean that openTorch returns, not a local flip of
                    // bLighting.
                    bLighting = openTorch();
                    if (bLighting == true) {
                        mTorchImgV.setImageDrawable(ContextCompat
                                .getDrawable(TicketCheckAndScanActivity.this, R.drawable.icon_torch_open));
                    } else {
                        mTorchImgV.setImageDrawable(ContextCompat
                                .getDrawable(TicketCheckAndScanActivity.this, R.drawable.icon_torch_close));
                    }
                }
            });
        }
        
        
        // 2. 文本输出事件 ,每4个字符以空格分割。
        if (mNumCodeEt != null) {
            // Formats the code as it is typed by appending a space once a group of four is
            // complete; it works only on the full text in onTextChanged.
            mNumCodeEt.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String inputValue = s.toString();
                    boolean bRemoving = false;
                    // A pure deletion (characters removed and none added) skips formatting, so
                    // backspacing over a space does not put it straight back.
                    if (before > 0 && count == 0) {
                        bRemoving = true;
                    }

                    if (inputValue != null && inputValue.length() > 0) {
                        int inputLen = inputValue.length();                        
                        if (!bRemoving) { // not removing text
                            boolean bValidInput = true;
                            // 在输入区域包含有空格，暂时不用处理。
                            if (inputValue.contains(" ")) {
                                bValidInput = false;
                            } else {                              
                                // Text with no space gets one only when its length is a multiple
                                // of 4, e.g. "1234" becomes "1234 ".
                                if (inputLen % 4 != 0) {
                                    bValidInput = false;
                                }
                            }

                            // 处理退格后跟继续输入后空格的情况,若4位一组的String未加空格
                            if (bValidInput == false) {
                                // 寻找最靠近的一个空格
                                int lastSpace = inputValue.lastIndexOf(" ");

                                // Example: "1234 5678" (length 9) has its last space at 4, the
                                // tail "5678" has length 4, so it becomes "1234 5678 "; "1234 5678
                                // 9012" has length 14, over 9, so no third space is added.
                                if (lastSpace < inputLen - 1) {// 记录空格在非最后一个
                                    String temp = inputValue.substring(lastSpace + 1);
                                    // 如果后面的长度能被4整除，则添加一个空格
                                    if (temp.length() % 4 == 0 && inputLen <= 9) {
                                        bValidInput = true;
                                    }
                                }
                            }

                            if (bValidInput == true) {
                                // add "space"
                                String orgCode = inputValue;
                                inputValue = orgCode + " ";
                                // setText runs this watcher again with the new text; that pass
                                // ends in a space, so lastSpace equals inputLen - 1 and nothing
                                // more is appended, which stops the recursion.
                                mNumCodeEt.setText(inputValue);
                                Editable etext = mNumCodeEt.getText();
                                // The cursor is put back at the end so the next digit goes after
                                // the added space.
                                Selection.setSelection(etext, etext.length());
                            }
                        }
                    }

                    // Runs on every change, deletions included, so mInputCode always matches the
                    // field's current text.
                    mInputCode = inputValue;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /*
     * 刷新scanner 的bottom offset
     */
    private void refreshBottomOffset() {
        // The cast requires the button's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) mNumCodeBtnTV.getLayoutParams();
        // Half the scanner's bottom offset, e.g. 300 gives 150; an offset of 0 or 1 gives 0 by
        // integer division, and then the margin falls back to 100 pixels.
        params.bottomMargin = qrImageScannerView.getBottomOffset() / 2;
        if (params.bottomMargin <= 0) {
            params.bottomMargin = 100;
        }
        mNumCodeBtnTV.setLayoutParams(params);   
    }
    
    
    /**
     * 切换显示扫描区域或数字输入区域。
     * 
     * @param bShow NumCode Input view的Visibility
     */
    private void showHideNumCodeInput(boolean bShow) {
        // Only one mode is visible at a time: code entry hides the camera preview, overlay and
        // hints, and the scan mode hides the input area.
        if (bShow) {
            mTopActionBar.setTitle(this.getString(R.string.order_ticket_scan_numcode_title));
            mSurFaceView.setVisibility(View.GONE);
            qrImageScannerView.setVisibility(View.GONE);
            // INVISIBLE rather than GONE, so the torch icon keeps its space in the layout.
            mTorchImgV.setVisibility(View.INVISIBLE);
            mqrCodeHintTV.setVisibility(View.GONE);
            mNumCodeBtnTV.setVisibility(View.GONE);
            mNumCodeInputLyt.setVisibility(View.VISIBLE);
        } else {
            mTopActionBar.setTitle(this.getString(R.string.order_ticket_scan_qrcode_title));
            mSurFaceView.setVisibility(View.VISIBLE);
            qrImageScannerView.setVisibility(View.VISIBLE);
            mTorchImgV.setVisibility(View.VISIBLE);
            mqrCodeHintTV.setVisibility(View.VISIBLE);
            mNumCodeBtnTV.setVisibility(View.VISIBLE);
            mNumCodeInputLyt.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Placed from the scanner's offset at each start; later changes to the offset arrive
        // through onWEAScannerEvent.
        refreshBottomOffset();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgress != null) {
            // The dialog is cancelled and the field cleared, so a check callback that arrives
            // later gets a null progress reference.
            mProgress.cancel();
        }
        mProgress = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void handleScanResult(String codeStr) {
        checkOrderTicket(0, codeStr);
    }

    /**
     * Dispatches clicks by view id; an id not listed is ignored.
     */
    public void doClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.order_ticket_scanner_ok_tv:
                // Sends whatever the watcher last stored, so if nothing has been typed the null
                // value only restarts the scanner.
                checkOrderTicket(1, mInputCode);
                break;
            case R.id.order_ticket_scanner_qrcode_tv: //返回
                showHideNumCodeInput(false);
                break;
            case R.id.order_ticket_scanner_numcode_tv: // 输入数字码核销         
                showHideNumCodeInput(true);
                break;
            case R.id.order_ticket_scanner_hint_tv: // 是否有核销权限
                showScanHelper();
                break;
            case R.id.top_home_btn: // 返回首页
                finish();
                break;  
                
                
            // Opens the history of checked tickets on top of this screen without closing it.
            case R.id.ticket_scanner_top_scanned_tv: { // 已扫码列表
                Intent intent = new Intent();
                intent.setClass(this, CheckTicketHistActivity.class);
                startActivity(intent);               
            }
                break;
            default:
                break;
        }

    }

    /*
     * 是否有扫码或输入权限的提示。
     */
    private void showScanHelper() {
        // Shows a dialog with only a cancel button explaining that only the publisher may check
        // tickets.
        FrameworkUtil.showMessageCancelOnly(this, "目前只有发布者有验票权限", null, null);
    }

    // 验票：去掉空格后的验票码至少12位
    private void checkOrderTicket(int type, final String codeNum) {
        // Null or empty input returns with no message, and the scanner takes frames again. A
        // non-empty code gets the error dialog only when it is under 12 characters once spaces are
        // removed, and its button restarts the scanner. For example, "1234 5678 9012" passes as
        // "123456789012".
        if (StringUtils.isNull(codeNum)) {
            restartScanner();
            return;
        }
        String ticketCode = codeNum.replaceAll(" ", "");
        if (StringUtils.isNull(ticketCode) || ticketCode.length() < 12) {
            FrameworkUtil.showMessageCancelOnly(this, "验票码不可为空或输入错误，请输入正确的验票码", null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            restartScanner();
                        }
                    });
            return;
        }       
        // The progress dialog goes up before the request, and each callback below stops it first.
        MsgUtil.showProgress("奋力处理中...", mProgress);
        // Sends the space-free code together with the user id read in onCreate.
        mOrderMgr.updateOrderOper(null, ticketCode, gCurrUserId, 6, false,
                new WEACallbackListener() {
                    @Override
                    public void onFinish(Object response) {                         
                        // Stopped before the isFinishing test, so the progress dialog is dismissed
                        // even when the screen is closing.
                        MsgUtil.stopProgress(mProgress);
                        // A screen left while the check ran shows no dialog.
                        if (isFinishing()) {
                            return;
                        }
                        // Success is shown only for a non-null response; the message quotes the
                        // code as entered, spaces included.
                        if(response != null){ //验票成功
                            String mesg = "恭喜，验票成功!(验票码：" + codeNum + ")";
                            FrameworkUtil.showMessageOKCancel(TicketCheckAndScanActivity.this, mesg, "继续验票", 
                                    "退出验票", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface,
                                            int which) {
                                        // "Continue" leaves the typed text as it is and restarts
                                        // the scanner for the next ticket.
                                        if (which == DialogInterface.BUTTON_POSITIVE) { // 继续验票
                                            restartScanner();
                                           
                                        }else if(which == DialogInterface.BUTTON_NEGATIVE){// 退出验票
                                            // 不处理，退出!
                                            mNumCodeEt.setText("");
                                            // Only the success exit posts LIST_UPDATED, with an
                                            // empty message, before closing; the error exit closes
                                            // without posting it.
                                            EventBus.getDefault().post(new WEAOrderBusEvent(WEAOrderBusEvent.Method.LIST_UPDATED,""));
                                            finish();
                                        }
                                    }
                                });
                        }                        
                    }
                    @Override
                    public void onError(VolleyError error) {                      
                        MsgUtil.stopProgress(mProgress);
                        if (isFinishing()) {
                            return;
                        }
                        if(error != null){                          
                            // The failure text appends the error's localized message; a null error
                            // shows no dialog at all.
                            String mesg = "验票失败！" + error.getLocalizedMessage();
                            FrameworkUtil.showMessageOKCancel(TicketCheckAndScanActivity.this, mesg, "继续验票", 
                                    "退出验票", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface,
                                            int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) { // 继续验票
                                            restartScanner();                                           
                                        }else if(which == DialogInterface.BUTTON_NEGATIVE){// 退出验票
                                            // 不处理，退出!
                                            mNumCodeEt.setText("");
                                            finish();
                                        }
                                    }
                                });
                        }                        
                    }
                });
    }

    
    /**
     * With no thread mode given, EventBus calls this on the posting thread, so the layout change
     * here relies on the event being posted from the main thread.
     */
    @Subscribe
    public void onWEAScannerEvent(WEAScannerBusEvent event) {
       if(event != null) {
           switch(event.method) {
               case WEAScannerBusEvent.Method.BOTTOM_OFFSET_UPDATED:{
                 Log.d(TAG, "onWEAScannerEvent: mesg: " + event.mesg); 
                 // Recomputes the button margin from the scanner's new bottom offset; any other
                 // method value is ignored.
                 refreshBottomOffset();
               }
               break;
               default:
               break;
           }
       }
        
    }    
    
    
}
