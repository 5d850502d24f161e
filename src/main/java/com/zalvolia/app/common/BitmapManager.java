/*
 * Loads network images into ImageViews on a worker thread, scales them if asked, and caches them
 * in static soft-reference maps shared by every instance. The worker downloads through ApiClient,
 * stores the result, then posts to the main thread, where the view gets the image only if its
 * latest requested address still matches.
 */
package com.zalvolia.app.common;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.zalvolia.app.api.ApiClient;
import com.zalvolia.appconfig.AppException;

/**
 * 异步加载网络图片：在工作线程下载，缩放后显示到ImageView，并在内存中缓存
 */
public class BitmapManager {

	private static final Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	/** 每个ImageView最后要显示的地址，旧的加载结果不再显示 */
	private static final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public BitmapManager() {
	}

	/**
	 * 加载图片，按原大小显示
	 */
	public void loadBitmap(String url, ImageView imageView) {
		loadBitmap(url, imageView, null, 0, 0);
	}

	/**
	 * 加载图片：先显示默认图片defaultBmp（可为null），下载后缩放为width×height（为0时不缩放）显示
	 */
	public void loadBitmap(final String url, final ImageView imageView, Bitmap defaultBmp, final int width,
			final int height) {
		if (StringUtils.isEmpty(url))
			return;
		// Recorded before any early return, so a later call for the same view overrides an earlier
		// download still in flight.
		imageViews.put(imageView, url);
		// The key joins address and size, e.g. address u at 100 by 80 gives u100x80, so each
		// scaled size is cached separately.
		SoftReference<Bitmap> ref = cache.get(url + width + "x" + height);
		Bitmap bitmap = ref == null ? null : ref.get();
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (defaultBmp != null)
			imageView.setImageBitmap(defaultBmp);
		new Thread() {
			public void run() {
				try {
					Bitmap bmp = ApiClient.getNetBitmap(url);
					if (width > 0 && height > 0)
						bmp = Bitmap.createScaledBitmap(bmp, width, height, true);
					cache.put(url + width + "x" + height, new SoftReference<Bitmap>(bmp));
					final Bitmap shown = bmp;
					handler.post(new Runnable() {
						public void run() {
							// Drops the result when the view was reused for another address
							// meanwhile.
							if (url.equals(imageViews.get(imageView)))
								imageView.setImageBitmap(shown);
						}
					});
				} catch (AppException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
