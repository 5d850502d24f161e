/*
 * Gives the external-storage cache directory; UIHelper.clearAppCache calls it only on Froyo or
 * later.
 */
package com.zalvolia.app.common;

import java.io.File;

import android.content.Context;

/**
 * 各版本兼容的方法
 */
public class MethodsCompat {

	/**
	 * 外部存储上的应用缓存目录，没有外部存储时为null
	 */
	public static File getExternalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}
}
