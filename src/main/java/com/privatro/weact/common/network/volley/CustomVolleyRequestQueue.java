/*
 * Holds one lazily built Volley RequestQueue backed by a disk LRU cache in the app's request-queue
 * cache directory, with HttpURLConnection-based networking. getInstance creates the holder under
 * double-checked locking, and the constructor builds and starts the queue through getRequestQueue.
 */
package com.privatro.weact.common.network.volley;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.cache.DiskLruBasedCache;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.privatro.weact.utils.FrameworkUtil;

import java.io.File;

public class CustomVolleyRequestQueue {

	private RequestQueue mRequestQueue;
	private static volatile CustomVolleyRequestQueue mInstance;
	/**
	 * This is static and set by the constructor from the first caller's Context.
	 */
	private static Context mCtx;

	private CustomVolleyRequestQueue(Context context) {
		mCtx = context;
		mRequestQueue = getRequestQueue();
	}

	public static CustomVolleyRequestQueue getInstance(Context context) {

		if (mInstance == null) {
			synchronized (CustomVolleyRequestQueue.class) {
				if (mInstance == null) {
					mInstance = new CustomVolleyRequestQueue(context);
				}
			}
		}

		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {

			File cacheDir = new File(FrameworkUtil.getAppInfoStorageReqQueueCacheDir());
			// The cache limit is 10 * 1024 * 1024 = 10,485,760 bytes, which is 10 MiB.
			DiskLruBasedCache.ImageCacheParams imageCacheParams = new DiskLruBasedCache.ImageCacheParams(cacheDir, 10 * 1024 * 1024);
			Cache cache = new DiskLruBasedCache(imageCacheParams);

			HttpStack httpStack = new HurlStack();
			Network network = new BasicNetwork(httpStack);

			mRequestQueue = new RequestQueue(cache, network);
			// A queue built by hand must be started before its dispatcher threads handle added
			// requests.
			mRequestQueue.start();
		}
		return mRequestQueue;
	}
}
