// Stand-in for VolleyPlus com.android.volley.cache.BitmapCache: a process-wide LRU memory cache of bitmaps (an eighth of the heap).
package com.android.volley.cache;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import com.android.volley.toolbox.ImageCache;

public class BitmapCache implements ImageCache {
    private static BitmapCache sInstance;

    private final LruCache<String, Bitmap> mMemoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };

    /**
     * The fragment manager is ignored here, while VolleyPlus keeps the cache in a retained
     * fragment so it survives configuration changes.
     */
    public static synchronized BitmapCache getInstance(FragmentManager fragmentManager) {
        if (sInstance == null) {
            sInstance = new BitmapCache();
        }
        return sInstance;
    }

    @Override
    public Bitmap getBitmap(String key) {
        return mMemoryCache.get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    @Override
    public void invalidateBitmap(String key) {
        mMemoryCache.remove(key);
    }

    @Override
    public void clear() {
        mMemoryCache.evictAll();
    }
}
