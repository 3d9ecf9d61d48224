// Stand-in for VolleyPlus com.android.volley.toolbox.Volley: a started RequestQueue with a disk cache in the app's cache dir.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.cache.DiskLruBasedCache;

import java.io.File;

public class Volley {

    public static RequestQueue newRequestQueue(Context context, HttpStack stack) {
        File cacheDir = new File(context.getCacheDir(), "volley");
        RequestQueue queue = new RequestQueue(
                new DiskLruBasedCache(new DiskLruBasedCache.ImageCacheParams(cacheDir, 5 * 1024 * 1024)),
                new BasicNetwork(stack));
        queue.start();
        return queue;
    }
}
