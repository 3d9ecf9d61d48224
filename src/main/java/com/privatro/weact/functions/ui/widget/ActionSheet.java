/*
 * Builds a title-less dialog pinned to the bottom of the screen at full width, fills it with a
 * vertical stack of text buttons, shows it and returns it. A click on any button dismisses the
 * dialog first and then reports the button's number to the selection listener. A back key or an
 * outside touch cancels the dialog, which reaches only the cancel listener.
 */
package com.privatro.weact.functions.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom sheet for getting a photo: 拍照 (button 1), 从相册选择 (button 2) and 取消 (button 0).
 * The chosen button's number goes to OnActionSheetSelected.onClick; cancelling the dialog (back
 * key, outside touch) goes to the cancel listener only.
 */
public class ActionSheet {

    public interface OnActionSheetSelected {
        void onClick(int whichButton);
    }

    public static Dialog showSheet(Context context, OnActionSheetSelected actionSheetSelected,
                                   DialogInterface.OnCancelListener cancelListener) {
        // The returned dialog is already showing, so the caller may keep it to dismiss it later.
        return showSheet(context, new String[]{"拍照", "从相册选择"}, actionSheetSelected, cancelListener);
    }

    /**
     * A sheet with the given items (buttons 1..n) and a 取消 button (0) at the bottom.
     */
    static Dialog showSheet(Context context, String[] items, final OnActionSheetSelected actionSheetSelected,
                            DialogInterface.OnCancelListener cancelListener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.parseColor("#EEEEEE"));
        // The loop runs items.length + 1 times, and the extra last pass builds the cancel button:
        // with two items, i = 0, 1, 2 gives which = 1, 2, 0.
        for (int i = 0; i <= items.length; i++) {
            final int which = (i == items.length) ? 0 : i + 1;
            TextView button = new TextView(context);
            button.setText(which == 0 ? "取消" : items[i]);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            button.setTextColor(which == 0 ? Color.DKGRAY : Color.parseColor("#1E88E5"));
            button.setBackgroundColor(Color.WHITE);
            // 14 dp converted to pixels: at density 2.0 this is 28 px, and the cancel button's top
            // margin is half of it, 14 px.
            int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
            button.setPadding(pad, pad, pad, pad);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 1 px gap lets the gray layout background show as a thin divider between item
            // buttons, while the cancel button sits apart behind a wider gap.
            lp.topMargin = (which == 0) ? pad / 2 : 1;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not fire the cancel listener, so a click reaches only the
                    // selection listener, and a null listener just closes the sheet.
                    dialog.dismiss();
                    if (actionSheetSelected != null) {
                        actionSheetSelected.onClick(which);
                    }
                }
            });
            layout.addView(button, lp);
        }
        dialog.setContentView(layout);

        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background drops the default dialog frame around the button
            // stack.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(wlp);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
