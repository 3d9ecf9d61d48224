// Stand-in for VolleyPlus com.android.volley.toolbox.ImageCache: the in-memory bitmap cache of an image loader.
package com.android.volley.toolbox;

import android.graphics.Bitmap;

public interface ImageCache {
    Bitmap getBitmap(String key);

    void putBitmap(String key, Bitmap bitmap);

    void invalidateBitmap(String key);

    void clear();
}
