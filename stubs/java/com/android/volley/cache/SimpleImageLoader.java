// Stand-in for VolleyPlus com.android.volley.cache.SimpleImageLoader: the ImageLoader that can also drop an image from its caches.
package com.android.volley.cache;

import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageCache;
import com.android.volley.toolbox.ImageLoader;

public class SimpleImageLoader extends ImageLoader {

    public SimpleImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }

    /** Drops the image of this url from the memory cache and the queue's disk cache, so the next get loads it anew. */
    public void invalidate(String url) {
        mCache.invalidateBitmap(getCacheKey(url, 0, 0));
        mRequestQueue.getCache().remove(url);
    }

    public void invalidate(String url, ImageView view) {
        invalidate(url);
    }
}
