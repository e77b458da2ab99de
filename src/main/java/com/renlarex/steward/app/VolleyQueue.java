/*
 * Static holder for one Volley request queue and one Volley image loader shared by the whole
 * process. MyApplication.onCreate calls init, and the getters throw IllegalStateException if they
 * are called before that.
 */
package com.renlarex.steward.app;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.renlarex.steward.utils.BitmapLruCache;

/**
 * Volley包装类
 */
public class VolleyQueue {
	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	// 每次存活期间使用同一个
	private VolleyQueue() {

	};

	static void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
		int memClass = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE))
				.getMemoryClass();
		// getMemoryClass reports megabytes, so the bitmap cache gets one eighth of it in bytes; a
		// 64 MB class gives 1024 * 1024 * 64 / 8 = 8,388,608.
		int cacheSize = 1024 * 1024 * memClass / 8;
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(cacheSize));
	}

	/**
	 * Fails fast instead of returning null when init has not yet run.
	 */
	public static RequestQueue getRequestQueue() {
		if (mRequestQueue != null) {
			return mRequestQueue;
		} else {
			throw new IllegalStateException("RequestQueue not initialized");
		}
	}

	public static ImageLoader getImageLoader() {
		if (mImageLoader != null) {
			return mImageLoader;
		} else {
			throw new IllegalStateException("ImageLoader not initialized");
		}
	}
}
