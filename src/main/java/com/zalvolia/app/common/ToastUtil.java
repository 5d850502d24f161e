/*
 * Shows a short Toast for a message string, the same as UIHelper.ToastMessage.
 */
package com.zalvolia.app.common;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class ToastUtil {

	/**
	 * 显示一条短时间的提示
	 */
	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
