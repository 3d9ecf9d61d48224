// Stand-in for VolleyPlus com.android.volley.cache.BitmapImageCache: the image loader's memory cache, the same as BitmapCache.
package com.android.volley.cache;

import android.support.v4.app.FragmentManager;

public class BitmapImageCache {

    public static BitmapCache getInstance(FragmentManager fragmentManager) {
        return BitmapCache.getInstance(fragmentManager);
    }
}
