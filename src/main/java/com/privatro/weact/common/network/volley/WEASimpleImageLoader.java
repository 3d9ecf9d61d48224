/*
 * Loads bitmaps for image paths, first from a shared in-memory bitmap cache and otherwise by
 * decoding a file on a new thread. A cache hit returns the bitmap at once. On a miss the method
 * returns null and later hands the decoded bitmap to the caller's ImageCallback on the thread that
 * created the Handler. Keys come from getCacheKey with zero width and height, so isCached and the
 * load path share one key format.
 */
package com.privatro.weact.common.network.volley;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.cache.BitmapCache;
import com.android.volley.toolbox.ImageCache;
import com.privatro.weact.framework.utils.BitmapUtil;
import com.privatro.weact.utils.StringUtils;

public class WEASimpleImageLoader {
    private final static String TAG = WEASimpleImageLoader.class.getSimpleName();

    private static volatile WEASimpleImageLoader mInstance;
    private final ImageCache mImageCache;

    private WEASimpleImageLoader() {
        mImageCache = BitmapCache.getInstance(null);
    }

    public static WEASimpleImageLoader getInstance() {
        if(mInstance == null) {
            synchronized (WEASimpleImageLoader.class) {
                if(mInstance== null)
                    mInstance = new WEASimpleImageLoader();
            }
        }
        return mInstance;
    }

    public interface ImageCallback {
        public void imageLoaded(Bitmap bitmap, ImageView imageView, String imagePath);
    }

    /**
     * Returns a bitmap only on a cache hit; null means the result will arrive through
     * imageCallback.
     */
    public Bitmap loadBitmapByPath(final String imagePath, final ImageView imageView, final ImageCallback imageCallback) {
        Log.d(TAG, "loadBitmapByPath: imagePath:" + imagePath);
        // cached in memory
        if(isCached(imagePath, 0, 0)) {
            Log.d(TAG, "loadBitmapByPath: cache found");
            // The key is looked up twice, so the entry can be evicted between the two lookups; the
            // null check covers that.
            Bitmap bitmap = mImageCache.getBitmap(getCacheKey(imagePath,0,0));
            if (bitmap != null) {
                return bitmap;
            } else {
                Log.d(TAG, "loadBitmapByPath: cached,but bitmap is null");
            }
        }
        // not cached: decode in background and deliver through the handler
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                imageCallback.imageLoaded((Bitmap) message.obj, imageView, imagePath);
            }
        };
        new Thread() {
            @Override
            public void run() {
                final Bitmap bitmap;
                // 1. load
                bitmap = BitmapUtil.decodeBitmapNoScale(StringUtils.genMD5FilePath(imagePath));

                // 2. bitmap parsed
                Log.d(TAG, "run: bitmap is null:" + (bitmap == null) + " imgpath:" +  imagePath);
                // 3. save to cache
                mImageCache.putBitmap(getCacheKey(imagePath,0,0), bitmap);
                // 4. message
                Message message = handler.obtainMessage(0, bitmap);
                // The bitmap is handed over as message.obj and may be null, so imageLoaded can
                // receive null.
                handler.sendMessage(message);
            }
        }.start();
        return null;
    }

    public ImageCache getImageCache() {
        return mImageCache;
    }

    public void flushCache() {
        getImageCache().clear();
    }

    /**
     * For example, url a.png with 0 and 0 gives #W0#H0a.png. The url length plus 12 only sizes the
     * builder's buffer.
     */
    public static String getCacheKey(String url, int maxWidth, int maxHeight) {
        return new StringBuilder(url.length() + 12).append("#W").append(maxWidth)
                .append("#H").append(maxHeight).append(url).toString();
    }

    public boolean isCached(String requestUrl, int maxWidth, int maxHeight) {
        String cacheKey = getCacheKey(requestUrl, maxWidth, maxHeight);
        Log.d(TAG, "isCached: cacheKey:" + cacheKey);
        return mImageCache.getBitmap(cacheKey) != null;
    }
}
