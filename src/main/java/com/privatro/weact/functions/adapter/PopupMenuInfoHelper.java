/*
 * Wraps a menu view in a full-width RelativeLayout and shows it in a PopupWindow dropped down
 * below an anchor view. setDisplayContent must run before startAnimation, because the window is
 * built around that layout. startAnimation shows the popup when it is hidden. When it is already
 * showing, it dismisses it and re-shows it through onDismiss. Tapping the grey backdrop or calling
 * onCollapseBack closes it, and a content view that implements MenuViewBaseAction is told through
 * show() and hide().
 */
package com.privatro.weact.functions.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.privatro.weact.R;
import com.privatro.weact.framework.menu.MenuViewBaseAction;

public class PopupMenuInfoHelper implements PopupWindow.OnDismissListener {

    private static final String TAG = PopupMenuInfoHelper.class.getSimpleName();
    private final int SMALL = 0;

    private View anchorView;
    private int displayWidth;
    private int displayHeight;
    private Context mContext;
    private RelativeLayout mPopupRlyt;
    private PopupWindow popupWindow;

    public PopupMenuInfoHelper(Context context, View anchorView,
                               int width, int height) {
        mContext = context;
        this.anchorView = anchorView;
        displayWidth = width;
        displayHeight = height;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setDisplayContent(View showingView) {
        mPopupRlyt = new RelativeLayout(mContext);

        // The content gets 90% of the popup height, for example a height of 1000 gives 900; the
        // rest of the grey backdrop stays tappable.
        int maxHeight = (int)(displayHeight*0.9);

        RelativeLayout.LayoutParams rlytParams
                = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
        rlytParams.leftMargin = 8;
        rlytParams.rightMargin = 8;

        // LayoutParams margins are in pixels, so the 8 px side gaps do not scale with screen
        // density.
        mPopupRlyt.addView(showingView, rlytParams);

        // preset the tag
        mPopupRlyt.setTag(SMALL);
        // Taps on the backdrop outside the content close the popup.
        mPopupRlyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCollapseBack();
            }
        });
        mPopupRlyt.setBackgroundColor(ContextCompat.getColor(mContext,R.color.back_grey));

    }

    public void startAnimation() {
        if (popupWindow == null) {
            // Built once with the constructor's size; later calls reuse it. Not focusable, so key
            // and back events are not taken by the popup window.
            popupWindow = new PopupWindow(mPopupRlyt, displayWidth, displayHeight);
            // Setting animation style
            popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
            // Set the interception up
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
        }

        // When already showing, calling this closes the popup and reopens it, for example below a
        // new anchor set through setAnchorView.
        if (!popupWindow.isShowing()) {
            showPopup();
        }
        else {
            // The dismiss listener is set only for this re-show path and cleared in onDismiss(),
            // so onCollapseBack() closes the popup for good. The content is hidden before the
            // dismiss, whose onDismiss() shows it again.
            hideView();
            popupWindow.setOnDismissListener(this);
            popupWindow.dismiss();
        }
    }

    private void showPopup() {
        // Only the first child, the view passed to setDisplayContent, is told to show.
        View tView = mPopupRlyt.getChildAt(0);
        if (tView instanceof MenuViewBaseAction) {
            MenuViewBaseAction f = (MenuViewBaseAction) tView;
            f.show();
        }

        // when show again , check if contentView for popup window has been set,
        // if not, assign it as the RelativeLayout
        if (popupWindow.getContentView() != mPopupRlyt) {
            popupWindow.setContentView(mPopupRlyt);
        }
        // show the popup window below the anchor view
        if (anchorView == null) {
            Log.e(TAG, "showPopup: anchorView should not be null");
        }
        else {
            // With no anchor nothing is shown; offsets of 0 place the popup right below the
            // anchor's bottom-left corner.
            popupWindow.showAsDropDown(anchorView, 0, 0);
        }
    }

    /**
     * Returns true only if a showing popup was closed, and false when nothing was open.
     */
    public boolean onCollapseBack() {
        boolean bVal = false;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();

            hideView();

            bVal = true;
        }
        return bVal;
    }

    private void hideView() {
        View tView = mPopupRlyt.getChildAt(0);
        if (tView instanceof MenuViewBaseAction) {
            MenuViewBaseAction f = (MenuViewBaseAction) tView;
            f.hide();
        }
    }

    @Override
    public void onDismiss() {
        showPopup();
        popupWindow.setOnDismissListener(null);
    }
}
