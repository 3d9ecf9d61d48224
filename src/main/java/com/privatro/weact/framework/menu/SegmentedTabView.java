/*
 * Shows a horizontal row of equal-width text tabs, each paired by index with a menu view from the
 * caller's list. Tapping a tab opens its view in a PopupWindow below the row. Only one popup is
 * open at a time: mSelectedPos records which tab it belongs to and is -1 when none is open.
 * Opening a tab colours it blue and calls show on a MenuViewBaseAction menu; onCollapseBack undoes
 * both and calls hide.
 */
package com.privatro.weact.framework.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Row of filter tabs (e.g. area, type, date). Tapping a tab opens its menu view in a drop-down
 * under the row; tapping it again, or onCollapseBack, closes it. The screens set a tab's title to
 * the value chosen in its menu.
 */
public class SegmentedTabView extends LinearLayout {
    private static final int COLOR_SELECTED = Color.parseColor("#1E88E5");
    private static final int COLOR_NORMAL = Color.DKGRAY;

    private final ArrayList<TextView> mTabs = new ArrayList<TextView>();
    private ArrayList<View> mMenuViews = new ArrayList<View>();
    private PopupWindow mPopupWindow;
    private int mSelectedPos = -1;

    public SegmentedTabView(Context context) {
        this(context, null);
    }

    public SegmentedTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * One tab per title; views holds each tab's menu view, in the same order.
     */
    public void setValue(ArrayList<String> titles, ArrayList<View> views) {
        // Any open popup is closed first, so mSelectedPos does not point at a tab that is about to
        // be removed.
        onCollapseBack();
        for (TextView oldTab : mTabs) {
            removeView(oldTab);
        }
        mTabs.clear();
        // The caller's list itself is kept, not a copy. Titles beyond its size get tabs whose taps
        // open nothing.
        mMenuViews = views;
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setTextColor(COLOR_NORMAL);
            tab.setPadding(pad, pad, pad, pad);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClicked(position);
                }
            });
            // Width 0 with weight 1 gives every tab the same share of the row.
            addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            mTabs.add(tab);
        }
    }

    public void setTitle(String title, int position) {
        if (position >= 0 && position < mTabs.size()) {
            mTabs.get(position).setText(title);
        }
    }

    public String getTitle(int position) {
        if (position >= 0 && position < mTabs.size() && mTabs.get(position).getText() != null) {
            return mTabs.get(position).getText().toString();
        }
        return "";
    }

    private void onTabClicked(int position) {
        // Read before onCollapseBack, which resets mSelectedPos to -1. Example: with tab 1 open,
        // tapping tab 1 makes bWasOpen true, so the popup closes and nothing reopens. Tapping tab
        // 2 instead closes tab 1 and opens tab 2.
        boolean bWasOpen = (mSelectedPos == position);
        onCollapseBack();
        if (bWasOpen || mMenuViews == null || position >= mMenuViews.size()) {
            return;
        }
        View menuView = mMenuViews.get(position);
        // An Android view can have only one parent, so the menu is detached from a previous popup
        // or layout before it becomes the popup's content.
        if (menuView.getParent() instanceof ViewGroup) {
            ((ViewGroup) menuView.getParent()).removeView(menuView);
        }
        // Half the screen height, e.g. 960 px on a display 1920 px tall.
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.5f);
        mPopupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, height);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // The popup is neither focusable nor outside-touchable; in the shown code it is dismissed
        // only in onCollapseBack.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
        mSelectedPos = position;
        mTabs.get(position).setTextColor(COLOR_SELECTED);
        if (menuView instanceof MenuViewBaseAction) {
            ((MenuViewBaseAction) menuView).show();
        }
        mPopupWindow.showAsDropDown(this);
    }

    /**
     * Closes the open menu. Returns false when none was open (so a back key can leave the screen).
     */
    public boolean onCollapseBack() {
        // This also covers a popup that still exists but is no longer showing; the selection is
        // simply reset.
        if (mPopupWindow == null || !mPopupWindow.isShowing()) {
            mSelectedPos = -1;
            return false;
        }
        mPopupWindow.dismiss();
        mPopupWindow = null;
        // The tab and menu bounds are checked separately because the menu list may be shorter than
        // the tab list.
        if (mSelectedPos >= 0 && mSelectedPos < mTabs.size()) {
            mTabs.get(mSelectedPos).setTextColor(COLOR_NORMAL);
            if (mMenuViews != null && mSelectedPos < mMenuViews.size()
                    && mMenuViews.get(mSelectedPos) instanceof MenuViewBaseAction) {
                ((MenuViewBaseAction) mMenuViews.get(mSelectedPos)).hide();
            }
        }
        mSelectedPos = -1;
        return true;
    }
}
