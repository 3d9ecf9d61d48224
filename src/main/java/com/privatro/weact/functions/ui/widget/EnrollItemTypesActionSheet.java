package com.privatro.weact.functions.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Bottom sheet for the type of a new enrollment item: 单行文本 (1), 多行文本 (2), 单选 (3),
 * 多选 (4), or 取消 (0).
 */
public class EnrollItemTypesActionSheet {

    public interface OnActionSheetSelected extends ActionSheet.OnActionSheetSelected {
    }

    public static Dialog showSheet(Context context, OnActionSheetSelected actionSheetSelected,
                                   DialogInterface.OnCancelListener cancelListener) {
        return ActionSheet.showSheet(context, new String[]{"单行文本", "多行文本", "单选", "多选"},
                actionSheetSelected, cancelListener);
    }
}
