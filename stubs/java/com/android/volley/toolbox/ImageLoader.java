// Stand-in for VolleyPlus com.android.volley.toolbox.ImageLoader: loads bitmaps by url through a RequestQueue and a memory cache.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.ParseError;
import com.android.volley.error.VolleyError;

public class ImageLoader {

    public interface ImageListener extends Response.ErrorListener {
        /** Called at once (isImmediate, with the cached bitmap or null) and again when a loaded bitmap arrives. */
        void onResponse(ImageContainer response, boolean isImmediate);
    }

    public class ImageContainer {
        private Bitmap mBitmap;
        private final String mRequestUrl;
        private Request<Bitmap> mRequest;

        ImageContainer(Bitmap bitmap, String requestUrl) {
            mBitmap = bitmap;
            mRequestUrl = requestUrl;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public String getRequestUrl() {
            return mRequestUrl;
        }

        public void cancelRequest() {
            if (mRequest != null) {
                mRequest.cancel();
            }
        }
    }

    protected final RequestQueue mRequestQueue;
    protected final ImageCache mCache;

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        mRequestQueue = queue;
        mCache = imageCache;
    }

    /** A listener that shows the bitmap in the view, the default image until it comes and the error image on failure. */
    public static ImageListener getImageListener(final ImageView view, final int defaultImageResId, final int errorImageResId) {
        return new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    view.setImageBitmap(response.getBitmap());
                } else if (defaultImageResId != 0) {
                    view.setImageResource(defaultImageResId);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                }
            }
        };
    }

    public ImageContainer get(String requestUrl, final ImageListener listener) {
        final String cacheKey = getCacheKey(requestUrl, 0, 0);
        Bitmap cached = mCache.getBitmap(cacheKey);
        if (cached != null) {
            ImageContainer container = new ImageContainer(cached, requestUrl);
            listener.onResponse(container, true);
            return container;
        }
        final ImageContainer container = new ImageContainer(null, requestUrl);
        listener.onResponse(container, true);
        container.mRequest = new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                mCache.putBitmap(cacheKey, bitmap);
                container.mBitmap = bitmap;
                listener.onResponse(container, false);
            }
        }, listener);
        mRequestQueue.add(container.mRequest);
        return container;
    }

    /** The memory cache key of a url at a requested size, e.g. "#W0#H0" + url. */
    public static String getCacheKey(String url, int maxWidth, int maxHeight) {
        return "#W" + maxWidth + "#H" + maxHeight + url;
    }

    private static class ImageRequest extends Request<Bitmap> {
        private final Response.Listener<Bitmap> mListener;

        ImageRequest(String url, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
            super(Method.GET, url, errorListener);
            mListener = listener;
        }

        @Override
        protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length);
            if (bitmap == null) {
                return Response.error(new ParseError());
            }
            return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(Bitmap response) {
            mListener.onResponse(response);
        }
    }
}
