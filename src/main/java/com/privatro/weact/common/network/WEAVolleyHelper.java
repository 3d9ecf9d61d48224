package com.privatro.weact.common.network;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.cache.BitmapImageCache;
import com.android.volley.cache.DiskLruBasedCache;
import com.android.volley.cache.SimpleImageLoader;
import com.privatro.weact.WEAContext;
import com.privatro.weact.common.network.volley.CustomVolleyRequestQueue;

/**
 * The app's one request queue (CustomVolleyRequestQueue's, with its disk cache) and the image loader
 * on it. WEAContext.init must have run before the first getInstance.
 */
public class WEAVolleyHelper {
    private static final String TAG = WEAVolleyHelper.class.getSimpleName();

    private static volatile WEAVolleyHelper mVolleyHelper = null;
    private RequestQueue mRequestQueue;
    private SimpleImageLoader mImageLoader;

    public static WEAVolleyHelper getInstance() {
        if (mVolleyHelper == null) {
            synchronized (WEAVolleyHelper.class) {
                if (mVolleyHelper == null) {
                    mVolleyHelper = new WEAVolleyHelper();
                }
            }
        }
        return mVolleyHelper;
    }

    private WEAVolleyHelper() {
        mRequestQueue = CustomVolleyRequestQueue.getInstance(WEAContext.getInstance().getContext()).getRequestQueue();
        mImageLoader = new SimpleImageLoader(mRequestQueue, BitmapImageCache.getInstance(null));
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public SimpleImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * Every request gets the same tag, so cancel() stops all requests added here.
     */
    public <T> void add(Request<T> req) {
        req.setTag(TAG);
        mRequestQueue.add(req);
    }

    public void cancel() {
        mRequestQueue.cancelAll(TAG);
    }

    /**
     * Name of the file in the queue's disk cache that holds the response of this url.
     */
    public String getHashFilenameForKey(String url) {
        return ((DiskLruBasedCache) mRequestQueue.getCache()).getFilenameForKey(url);
    }
}
