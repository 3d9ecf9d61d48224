package com.privatro.weact.common.base;

import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

/**
 * AppCompat screen that can receive a picked or captured image: WEAActivityHelper hands the
 * image's Uri back through bitmapFactory. Screens that take images override it; the others
 * ignore it.
 */
public class BaseImgAppCompatActivity extends AppCompatActivity {

    public void bitmapFactory(Uri uri) {
        bitmapFactory(uri, null);
    }

    public void bitmapFactory(Uri uri, String imgPath) {
    }
}
