package com.zalvolia.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.zalvolia.app.ui.CurrentActive;
import com.zalvolia.app.ui.login.Login;
import com.zalvolia.app.ui.scan.CaptureActivity;
import com.zalvolia.appconfig.AppContext;

/**
 * 应用程序UI工具包：封装UI相关的一些操作
 */
public class UIHelper {

	/**
	 * 弹出Toast消息
	 */
	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 点击返回监听事件
	 */
	public static View.OnClickListener finish(final Activity activity) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		};
	}

	/**
	 * 显示登录页面
	 */
	public static void showLoginDialog(Context context) {
		Intent intent = new Intent(context, Login.class);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 用户登录或注销
	 */
	public static void loginOrLogout(Activity activity) {
		AppContext ac = (AppContext) activity.getApplication();
		if (ac.isLogin()) {
			ac.logout();
		} else {
			showLoginDialog(activity);
		}
	}

	/**
	 * 显示扫一扫页面：扫描志愿者的二维码，为活动 actId 记录考勤
	 */
	public static void showScan(Context context, String actId) {
		Intent intent = new Intent(context, CaptureActivity.class);
		intent.putExtra("actid", actId);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 显示我负责的当前活动，选择活动后扫一扫
	 */
	public static void showCurrentActive(Activity activity) {
		activity.startActivity(new Intent(activity, CurrentActive.class));
	}
}
