package com.zalvolia.app.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.Notice;
import com.zalvolia.app.ui.action.ActionDetail;
import com.zalvolia.app.ui.login.Login;
import com.zalvolia.app.ui.main.MainActivity;
import com.zalvolia.app.ui.review.Review;
import com.zalvolia.app.ui.review.ReviewActionDetail;
import com.zalvolia.app.ui.user.UserInfoDetail;
import com.zalvolia.appconfig.AppContext;

/**
 * 应用程序UI工具包：封装UI相关的一些操作
 */
public class UIHelper {

	/** 通知广播的动作 */
	public final static String ACTION_NOTICE = "com.zalvolia.app.action.NOTICE";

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
	 * 回到首页
	 */
	public static void showHome(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * 显示审核页面
	 */
	public static void showReview(Context context, int index) {
		context.startActivity(new Intent(context, Review.class));
	}

	/**
	 * 显示活动审核详情
	 */
	public static void showReviewActionDetail(Context context, int actionId) {
		Intent intent = new Intent(context, ReviewActionDetail.class);
		intent.putExtra("id", actionId);
		context.startActivity(intent);
	}

	/**
	 * 显示用户详细信息：type 为 search（搜索结果）或空（其他入口）
	 */
	public static void showUserInfoDetail(Context context, int userId, String type) {
		Intent intent = new Intent(context, UserInfoDetail.class);
		intent.putExtra("id", userId);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	/**
	 * 显示登录用户自己的信息，未登录时显示登录页面
	 */
	public static void showUserInfo(Activity activity) {
		AppContext ac = (AppContext) activity.getApplication();
		if (!ac.isLogin()) {
			showLoginDialog(activity);
			return;
		}
		// 自己的信息：不显示申请加入团队的按钮
		showUserInfoDetail(activity, ac.getLoginUid(), "search");
	}

	/**
	 * 在后台加载网络图片并显示，失败时提示 errMsg（为空时不提示）
	 */
	public static void showLoadImage(final ImageView imageView, final String url, final String errMsg) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.obj != null)
					imageView.setImageBitmap((Bitmap) msg.obj);
				else if (errMsg != null)
					ToastMessage(imageView.getContext(), errMsg);
			}
		};
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					InputStream in = new URL(ApiClient.realUrl(url)).openStream();
					msg.obj = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 显示大图，点击关闭
	 */
	public static void showImageDialog(Context context, String imageUrl) {
		final Dialog dialog = new Dialog(context);
		ImageView image = new ImageView(context);
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(image);
		dialog.show();
		showLoadImage(image, imageUrl, null);
	}

	/**
	 * 显示活动详情：typeCode 为 myAction（我的活动，不显示参加按钮）或空
	 */
	public static void showActionDetail(Context context, int actionId, String typeCode) {
		Intent intent = new Intent(context, ActionDetail.class);
		intent.putExtra("id", actionId);
		intent.putExtra("typeCode", typeCode);
		context.startActivity(intent);
	}

	/**
	 * 发送通知广播，带上列表应答附带的通知
	 */
	public static void sendBroadCast(Context context, Notice notice) {
		Intent intent = new Intent(ACTION_NOTICE);
		intent.putExtra("notice", notice);
		context.sendBroadcast(intent);
	}
}
