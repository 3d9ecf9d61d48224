// Stand-in for yancy ImageSelector: opens the picker; the chosen paths come back to onActivityResult (request 1002, extra "select_result").
package com.yancy.imageselector;

import android.app.Activity;
import android.content.Intent;

public class ImageSelector {
    public static final int IMAGE_REQUEST_CODE = 1002;
    public static final String EXTRA_RESULT = "select_result";

    static ImageConfig sConfig;

    public static void open(Activity activity, ImageConfig config) {
        if (config == null) {
            return;
        }
        sConfig = config;
        activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class), IMAGE_REQUEST_CODE);
    }
}
