/*
 * A PopupWindow whose content is a vertical LinearLayout of TextViews inside a ScrollView, one per
 * ActionItem. addAction and setPopupGravity only record changes and set mbItemsChanged.
 * populateItems rebuilds the rows at the next show or showNearView, so items added while the menu
 * is visible appear only on the next showing. Each row's click handler dismisses the popup and
 * passes its item and index to the listener.
 */
package com.privatro.weact.framework.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down menu of ActionItems (title and optional icon) shown under a view. A tap closes it and
 * reports the item and its position to the OnItemOnClickListener. A fixed height makes a long
 * list scroll.
 */
public class TitlePopupMenu extends PopupWindow {

    /**
     * position is the item's index in the order addAction received it.
     */
    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }

    private final Context mContext;
    private final List<ActionItem> mActionItems = new ArrayList<ActionItem>();
    private final LinearLayout mItemsLayout;
    private OnItemOnClickListener mItemOnClickListener;
    private int mPopupGravity = Gravity.CENTER;
    /**
     * Starts true so that the first show builds the rows.
     */
    private boolean mbItemsChanged = true;

    public TitlePopupMenu(Context context, int width, int height) {
        super(context);
        mContext = context;
        setWidth(width);
        setHeight(height);
        // Focusable and outside-touchable with a background set, so a touch outside the window or
        // the back key dismisses it.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        ScrollView scrollView = new ScrollView(context);
        mItemsLayout = new LinearLayout(context);
        mItemsLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(mItemsLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(scrollView);
    }

    public void addAction(ActionItem action) {
        // Null items are dropped, so positions count only the items actually added.
        if (action != null) {
            mActionItems.add(action);
            mbItemsChanged = true;
        }
    }

    public void setItemOnClickListener(OnItemOnClickListener listener) {
        mItemOnClickListener = listener;
    }

    /**
     * Gravity of the item texts, e.g. Gravity.START for a left-aligned list.
     */
    public void setPopupGravity(int gravity) {
        mPopupGravity = gravity;
        mbItemsChanged = true;
    }

    private void populateItems() {
        if (!mbItemsChanged) {
            return;
        }
        mbItemsChanged = false;
        mItemsLayout.removeAllViews();
        float density = mContext.getResources().getDisplayMetrics().density;
        // Paddings and icon size are in dp. At density 2 that gives 36 px sideways, 24 px
        // vertically and a 44 px icon.
        int padH = (int) (18 * density), padV = (int) (12 * density);
        for (int i = 0; i < mActionItems.size(); i++) {
            final int position = i;
            final ActionItem item = mActionItems.get(i);
            TextView tv = new TextView(mContext);
            tv.setText(item.mTitle);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setTextColor(Color.DKGRAY);
            // The configured horizontal gravity is combined with vertical centring.
            tv.setGravity(mPopupGravity | Gravity.CENTER_VERTICAL);
            tv.setPadding(padH, padV, padH, padV);
            if (item.mDrawable != null) {
                // setCompoundDrawables draws the drawable at its own bounds, so they are set here
                // to 22 dp square.
                item.mDrawable.setBounds(0, 0, (int) (22 * density), (int) (22 * density));
                tv.setCompoundDrawables(item.mDrawable, null, null, null);
                tv.setCompoundDrawablePadding((int) (8 * density));
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before the listener runs, so the listener can open another window
                    // or show this menu again.
                    dismiss();
                    if (mItemOnClickListener != null) {
                        mItemOnClickListener.onItemClick(item, position);
                    }
                }
            });
            mItemsLayout.addView(tv, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Shows the menu under the view, its right edge at the view's right edge.
     */
    public void show(View anchor) {
        show(anchor, true);
    }

    /**
     * Shows the menu under the view: right-aligned with it when bAlignRight, else left-aligned.
     */
    public void show(View anchor, boolean bAlignRight) {
        populateItems();
        if (!bAlignRight) {
            showAsDropDown(anchor);
            return;
        }
        // Measured here because the popup has not been laid out yet; UNSPECIFIED lets the content
        // take its natural width.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // A fixed width is used as is. WRAP_CONTENT and MATCH_PARENT are negative constants, so
        // they fall back to the measured width.
        int popupWidth = getWidth() > 0 ? getWidth() : getContentView().getMeasuredWidth();
        // A negative x offset moves the popup left. Example: an anchor 300 px wide and a popup 500
        // px wide give -200, so both right edges line up.
        showAsDropDown(anchor, anchor.getWidth() - popupWidth, 0);
    }

    /**
     * Shows the menu under the view, moved by the given offsets.
     */
    public void showNearView(View anchor, int xOff, int yOff) {
        populateItems();
        showAsDropDown(anchor, xOff, yOff);
    }
}
