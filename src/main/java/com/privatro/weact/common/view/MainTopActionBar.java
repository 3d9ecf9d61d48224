/*
 * Inflates the main top bar and manages its visible state: a public-area label with a drop-down
 * arrow, a chat button, an add button, a search button and the chatKfTV text. The host gets the
 * views through getters and swaps them with setters. hidePubArea and showPubArea switch between
 * the area label and the chat button, while the showHide methods toggle single views between
 * VISIBLE and GONE. Outside layout preview, initView must run before these methods, because they
 * dereference the looked-up fields.
 */
package com.privatro.weact.common.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privatro.weact.R;

public class MainTopActionBar extends RelativeLayout {

    private Activity parent;
    private TextView pubAreaTV;
    private RelativeLayout chatRlyt;
    private ImageView pubAreaDownBtn; // 公开下拉显示菜单
    private ImageView btnAdd; // main_top_btn_add
    private ImageView btnBack;
    private ImageView btnChat;
    private ImageView btnSearch;

    private TextView text;
    private TextView chatKfTV;

    public ImageView getPubAreaDownBtn() {
        return pubAreaDownBtn;
    }

    public TextView getPubAreaTV() {
        return pubAreaTV;
    }

    /**
     * Setters only replace the stored reference; the new view is not added to the layout, but
     * later visibility calls act on it instead of the inflated one.
     */
    public void setPubAreaTV(TextView pubAreaTV) {
        this.pubAreaTV = pubAreaTV;
    }

    public ImageView getBtnChat() {
        return btnChat;
    }

    public RelativeLayout getChatRlyt() {
        return chatRlyt;
    }

    public void setBtnChat(ImageView btnChat) {
        this.btnChat = btnChat;
    }

    public ImageView getBtnAdd() {
        return btnAdd;
    }

    public void setBtnAdd(ImageView btnAdd) {
        this.btnAdd = btnAdd;
    }

    public ImageView getBtnBack() {
        return btnBack;
    }

    public void setBtnBack(ImageView btnBack) {
        this.btnBack = btnBack;
    }

    public ImageView getBtnSearch() {
        return btnSearch;
    }

    public void setBtnSearch(ImageView btnSearch) {
        this.btnSearch = btnSearch;
    }

    public MainTopActionBar(Context context) {
        this(context, null);
    }

    /**
     * Lookups are skipped in edit mode, so the visibility methods would hit null fields in a
     * layout preview.
     */
    public MainTopActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.main_top_actionbar_view, this, true);
        if (!isInEditMode()) {
            initView();
            registerListener();
        }
    }

    private void initView() {
        pubAreaTV = (TextView) findViewById(R.id.main_top_area_tv);
        pubAreaDownBtn = (ImageView) findViewById(R.id.main_top_area_down_btn);
        chatRlyt = (RelativeLayout) findViewById(R.id.main_top_chat_rlyt);
        btnChat = (ImageView) findViewById(R.id.main_top_chat_btn);
        text = (TextView) findViewById(R.id.main_top_text);
        chatKfTV = (TextView) findViewById(R.id.main_top_kf_tv);
        btnSearch = (ImageView) findViewById(R.id.main_top_btn_search);
        btnAdd = (ImageView) findViewById(R.id.main_top_btn_add);
    }

    private void registerListener() {
    }

    /**
     * Resolves the string through the given context, so resId must be a string resource it can
     * load.
     */
    public void setText(Context context, int resId) {
        text.setText(context.getString(resId));
    }

    public void setParent(Activity parent) {
        this.parent = parent;
    }

    /**
     * The area label and arrow become INVISIBLE and keep their space, while the chat button goes
     * GONE. Only the label's state is tested, and the arrow just follows it. Example: with chat
     * GONE and true, chat becomes VISIBLE; with chat INVISIBLE and false, it stays INVISIBLE.
     */
    public void hidePubArea(boolean bShowChatBtn) {
        if (pubAreaTV.getVisibility() == View.VISIBLE) {
            pubAreaTV.setVisibility(View.INVISIBLE);
            pubAreaDownBtn.setVisibility(View.INVISIBLE);
        }

        if (btnChat.getVisibility() != View.VISIBLE) {
            if (bShowChatBtn) {
                btnChat.setVisibility(View.VISIBLE);
            }
        } else {
            if (!bShowChatBtn) {
                btnChat.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The reverse of hidePubArea: the area label and arrow are shown, and the chat button is
     * always left not visible, so the two never appear together.
     */
    public void showPubArea() {
        if (pubAreaTV.getVisibility() != View.VISIBLE) {
            pubAreaTV.setVisibility(View.VISIBLE);
            pubAreaDownBtn.setVisibility(View.VISIBLE);
        }

        if (btnChat.getVisibility() == View.VISIBLE) {
            btnChat.setVisibility(View.GONE);
        }
    }

    /**
     * Changes only when the state differs. With the button INVISIBLE, true makes it VISIBLE, while
     * false leaves it INVISIBLE rather than GONE.
     */
    public void showHideAddBtn(boolean bShow) {
        if ( btnAdd != null ) {
            int visible = btnAdd.getVisibility();
            if ( bShow && visible != View.VISIBLE ) {
                btnAdd.setVisibility(View.VISIBLE);
            }
            if ( !bShow && visible == View.VISIBLE ) {
                btnAdd.setVisibility(View.GONE);
            }
        }
    }

    public void showHideSearchBtn(boolean bShow) {
        if ( btnSearch != null ) {
            // the search button is kept hidden whatever bShow says
            boolean showValue = false;
            int visible = btnSearch.getVisibility();
            if ( showValue && visible != View.VISIBLE ) {
                btnSearch.setVisibility(View.VISIBLE);
            }
            if ( !showValue && visible == View.VISIBLE ) {
                btnSearch.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Toggles chatKfTV between VISIBLE and GONE with the same only-on-change rule as
     * showHideAddBtn.
     */
    public void showHideKfBtn(boolean bShow) {
        if ( btnAdd != null ) {
            int visible = chatKfTV.getVisibility();
            if ( bShow && visible != View.VISIBLE ) {
                chatKfTV.setVisibility(View.VISIBLE);
            }
            if ( !bShow && visible == View.VISIBLE ) {
                chatKfTV.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Swaps only the drawable: true picks actionbar_add_icon_pure and false picks
     * actionbar_add_icon.
     */
    public void configPureAddImg(boolean bPure) {
        if (bPure) {
            btnAdd.setImageResource(R.drawable.actionbar_add_icon_pure);
        } else {
            btnAdd.setImageResource(R.drawable.actionbar_add_icon);
        }
    }
}
