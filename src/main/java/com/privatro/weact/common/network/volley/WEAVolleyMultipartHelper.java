/*
 * Lazily creates one shared Volley RequestQueue and SimpleImageLoader from the application
 * Context, and lets callers enqueue requests tagged with this class's name. The queue and loader
 * are static fields filled by init from the private constructor, so they exist once getInstance
 * has run.
 */
package com.privatro.weact.common.network.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.cache.BitmapImageCache;
import com.android.volley.cache.SimpleImageLoader;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.privatro.weact.MyApp;

public class WEAVolleyMultipartHelper {
    private static final String TAG = WEAVolleyMultipartHelper.class.getSimpleName();
    private static volatile WEAVolleyMultipartHelper mVolleyHelper = null;
    private static RequestQueue mRequestQueue;
    private static SimpleImageLoader mImageLoader;

    public static WEAVolleyMultipartHelper getInstance() {
        if (mVolleyHelper==null) {

            synchronized(WEAVolleyMultipartHelper.class){
                if(mVolleyHelper==null){
                    mVolleyHelper = new WEAVolleyMultipartHelper();
                }
            }
        }
        return mVolleyHelper;

    }

    private WEAVolleyMultipartHelper() {
        init(MyApp.getContext());
    }

    private void init(Context context) {
        // The queue comes from Volley.newRequestQueue, which builds its own disk cache and starts
        // the queue before returning.
        mRequestQueue = Volley.newRequestQueue(context, new HurlStack());

        // The image loader shares this queue and uses the shared BitmapImageCache.
        mImageLoader = new SimpleImageLoader(mRequestQueue, BitmapImageCache.getInstance(null));

    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    public <T> void add(Request<T> req) {
        // Tag the request as required
        req.setTag(TAG);
        // Add it to our request queue
        getRequestQueue().add(req);
    }

}
