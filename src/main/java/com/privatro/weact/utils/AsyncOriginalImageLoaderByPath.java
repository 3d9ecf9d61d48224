/*
 * Loads a bitmap from a path on a new thread per request and hands it to an ImageCallback on the
 * thread that made the request. Results can be kept in a per-instance cache of soft references
 * keyed by path. A cached bitmap that is still alive is returned at once; otherwise the method
 * returns null and the result arrives only through the callback.
 */
package com.privatro.weact.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.privatro.weact.framework.utils.BitmapUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class AsyncOriginalImageLoaderByPath {

	private final static String TAG = AsyncOriginalImageLoaderByPath.class.getSimpleName();

	/**
	 * Soft references let the garbage collector reclaim cached bitmaps under memory pressure.
	 * Every access locks on the map because loader threads write to it.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private Context context;
	
	/**
	 * 加载原始图片的异步线程
	 * @param context　调用者上文，用户调用系统资源
	 */
	public AsyncOriginalImageLoaderByPath(Context context) {
		this.context = context;
	}

	/**
	 * 加载图片的返回结果，需要在调用函数中实现
	 *
	 */
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap, ImageView imageView,
				String imageUrl);
	}
	
	/**
	 * 根据路径，加载bitmap对象
	 * @param imagePath：图片路径，可以是本地路径或http路径
	 * @param imageView：图片显示控件
	 * @param imgSize：期望长宽的最大值
	 * @param bToCache:是否需要存储在缓存中
	 * @param imageCallback：加载成功后结果的接口
	 * @return 如果缓存中有，则立即返回，否则返回空
	 */ 	
	public Bitmap loadBitmapByPath(
			final String imagePath, 
			final ImageView imageView, 
			final int imgSize,
			final boolean bToCache,
			final ImageCallback imageCallback) {
		
		Log.d(TAG,"loadBitmapByPath: imagePath:"+imagePath);
		
		boolean cached;
		SoftReference<Bitmap> softReference;
		// Reads presence and value under one lock, so a concurrent put cannot land between the two
		// reads.
		synchronized (imageCache) {
			cached = imageCache.containsKey(imagePath);
			softReference = imageCache.get(imagePath);
		}
		if (cached) {
			Log.d(TAG,"loadBitmapByPath: gotten from cache");
			
			if(softReference == null){
				return null;
			}
			
			Bitmap refBitmap = softReference.get();
			// A cleared reference falls through and reloads the image, replacing the entry when
			// bToCache is set.
			if (refBitmap != null) {
				return refBitmap;
			}
		}
		// Created on the calling thread, so that thread needs a looper, and the callback runs
		// there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, imageView,imagePath);
			}
		};
		new Thread() {
			@Override
			public void run() {
				// 根据输入的路径加载图像
				byte[] bitmapData = BitmapUtil.decodeBitmap(imagePath,imgSize);
				// When decoding yields no data, no message is sent and the callback is never
				// called.
				if(bitmapData != null){
					Bitmap imageBitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);

					if(bToCache){
						synchronized (imageCache) {
							// Concurrent requests for the same uncached path each start their own
							// thread, and the last put wins.
							imageCache.put(imagePath, new SoftReference<Bitmap>(imageBitmap));
						}
					}
					Message message = handler.obtainMessage(0, imageBitmap);
					handler.sendMessage(message);
				}
			}
		}.start();
		return null;
	}

}
