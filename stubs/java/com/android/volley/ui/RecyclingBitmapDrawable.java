// Stand-in for VolleyPlus com.android.volley.ui.RecyclingBitmapDrawable: a BitmapDrawable.
package com.android.volley.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class RecyclingBitmapDrawable extends BitmapDrawable {
    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
