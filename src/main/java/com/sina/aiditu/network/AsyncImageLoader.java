package com.sina.aiditu.network;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Loads images by URL off the UI thread and keeps them in memory while memory allows.
 */
public class AsyncImageLoader {
	private final static String TAG = "AsyncImageLoader";

	// Read and written on the UI thread only.
	private static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public interface ImageCallback {
		void imageLoaded(Bitmap bitmap, String imageUrl);
	}

	/**
	 * Call on the UI thread. Returns the cached bitmap of imageUrl, or null and loads it on a
	 * thread; a loaded bitmap reaches imageCallback on the UI thread. A failed load is logged and
	 * calls nothing.
	 */
	public static Bitmap loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		SoftReference<Bitmap> cached = imageCache.get(imageUrl);
		if (cached != null && cached.get() != null) {
			return cached.get();
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = loadImageFromUrl(imageUrl);
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
						imageCallback.imageLoaded(bitmap, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	private static Bitmap loadImageFromUrl(String imageUrl) {
		try {
			InputStream in = new URL(imageUrl).openStream();
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap == null) {
					Log.e(TAG, "not an image: " + imageUrl);
				}
				return bitmap;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "loading " + imageUrl + " failed: " + e);
			return null;
		}
	}
}
