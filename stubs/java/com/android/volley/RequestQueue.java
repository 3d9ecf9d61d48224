// Stand-in for VolleyPlus com.android.volley.RequestQueue: runs requests on worker threads (fresh GETs from the cache), delivers on the main looper.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private static final int THREAD_POOL_SIZE = 4;

    private final Cache mCache;
    private final Network mNetwork;
    private final Set<Request<?>> mCurrentRequests = new HashSet<Request<?>>();
    private final List<Request<?>> mWaitingRequests = new ArrayList<Request<?>>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService mExecutor;

    public RequestQueue(Cache cache, Network network) {
        mCache = cache;
        mNetwork = network;
    }

    public synchronized void start() {
        if (mExecutor != null) {
            return;
        }
        mExecutor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mCache.initialize();
            }
        });
        for (Request<?> request : mWaitingRequests) {
            dispatch(request);
        }
        mWaitingRequests.clear();
    }

    public synchronized void stop() {
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }

    public <T> Request<T> add(Request<T> request) {
        synchronized (this) {
            mCurrentRequests.add(request);
            if (mExecutor == null) {
                mWaitingRequests.add(request);
            } else {
                dispatch(request);
            }
        }
        return request;
    }

    /** Cancels every queued or running request that carries this tag. */
    public synchronized void cancelAll(Object tag) {
        for (Request<?> request : mCurrentRequests) {
            // A null tag cancels nothing here, while Volley's cancelAll throws
            // IllegalArgumentException for a null tag.
            if (tag != null && tag.equals(request.getTag())) {
                request.cancel();
            }
        }
    }

    public Cache getCache() {
        return mCache;
    }

    private <T> void dispatch(final Request<T> request) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                process(request);
            }
        });
    }

    private <T> void process(Request<T> request) {
        if (request.isCanceled()) {
            finish(request);
            return;
        }
        // Only GET responses are read from or written to the cache here, while Volley caches any
        // request whose shouldCache() is true, which is the default.
        boolean cacheable = request.getMethod() == Request.Method.GET;
        if (cacheable) {
            Cache.Entry entry = mCache.get(request.getCacheKey());
            // The soft TTL is ignored here, so an unexpired entry is served with no refresh, while
            // Volley also refetches after serving once softTtl has passed.
            if (entry != null && !entry.isExpired()) {
                deliver(request, request.parseNetworkResponse(new NetworkResponse(200, entry.data, entry.responseHeaders)));
                return;
            }
        }
        Response<T> response;
        try {
            NetworkResponse networkResponse = mNetwork.performRequest(request);
            response = request.parseNetworkResponse(networkResponse);
        } catch (VolleyError error) {
            response = Response.error(error);
        } catch (RuntimeException e) {
            response = Response.error(new VolleyError(e));
        }
        if (cacheable && response.isSuccess() && response.cacheEntry != null) {
            mCache.put(request.getCacheKey(), response.cacheEntry);
        }
        deliver(request, response);
    }

    private <T> void deliver(final Request<T> request, final Response<T> response) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!request.isCanceled()) {
                    if (response.isSuccess()) {
                        request.deliverResponse(response.result);
                    } else {
                        request.deliverError(response.error);
                    }
                }
                finish(request);
            }
        });
    }

    private synchronized void finish(Request<?> request) {
        mCurrentRequests.remove(request);
    }
}
