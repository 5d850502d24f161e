/*
 * Central place for opening app screens, showing toasts, building listeners and clearing cache.
 * Most screen openers build an Intent with id-style extras and send it through start, which adds
 * the new-task flag when the caller is not an Activity; several call startActivity on the given
 * context directly. Helpers that read settings or login state cast the Application to AppContext,
 * so they need the app to run under that application class. Image helpers download on a new thread
 * and return to the caller's thread through a Handler.
 */
package com.zalvolia.app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.Notice;
import com.zalvolia.app.ui.ChooseServerInfo;
import com.zalvolia.app.ui.CommitOrder;
import com.zalvolia.app.ui.CommodityDetail;
import com.zalvolia.app.ui.CurrentActive;
import com.zalvolia.app.ui.SearchForKeywordView;
import com.zalvolia.app.ui.SetPushMode;
import com.zalvolia.app.ui.action.ActionDetail;
import com.zalvolia.app.ui.login.Login;
import com.zalvolia.app.ui.main.MainActivity;
import com.zalvolia.app.ui.mine.MyCenter;
import com.zalvolia.app.ui.mine.MyQRCode;
import com.zalvolia.app.ui.mine.MyScoreDetail;
import com.zalvolia.app.ui.news.NewsDetail;
import com.zalvolia.app.ui.review.Review;
import com.zalvolia.app.ui.review.ReviewActionDetail;
import com.zalvolia.app.ui.scan.CaptureActivity;
import com.zalvolia.app.ui.team.TeamDetail;
import com.zalvolia.app.ui.team.TeamRecruit;
import com.zalvolia.app.ui.team.TeamRecruitDetail;
import com.zalvolia.app.ui.user.UserInfoDetail;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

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

	/**
	 * Here msg is a string resource id, which Toast resolves itself.
	 */
	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 点击返回监听事件
	 */
	public static View.OnClickListener finish(final Activity activity) {
		// Each call makes a new listener that keeps a reference to the activity and finishes it on
		// click.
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
		start(context, new Intent(context, Login.class));
	}

	/**
	 * 用户登录或注销
	 */
	public static void loginOrLogout(Activity activity) {
		// A logged-in user is logged out at once; otherwise the login screen opens.
		AppContext ac = (AppContext) activity.getApplication();
		if (ac.isLogin()) {
			ac.logout();
		} else {
			showLoginDialog(activity);
		}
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
		// When not logged in it opens login and returns, so getLoginUid is only read for a
		// logged-in user.
		if (!ac.isLogin()) {
			showLoginDialog(activity);
			return;
		}
		// 自己的信息：不显示申请加入团队的按钮
		showUserInfoDetail(activity, ac.getLoginUid(), "search");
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
		// Any receiver registered for ACTION_NOTICE gets the Notice under the extra key notice.
		Intent intent = new Intent(ACTION_NOTICE);
		intent.putExtra("notice", notice);
		context.sendBroadcast(intent);
	}

	/**
	 * 弹出Toast消息，time为显示的毫秒数：2秒以上显示长消息
	 */
	public static void ToastMessage(Context cont, String msg, int time) {
		// Example: 3000 gives a long toast, while 2000 or less gives a short one.
		Toast.makeText(cont, msg, time > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/**
	 * 从context打开界面，context不是Activity时另开任务
	 */
	private static void start(Context context, Intent intent) {
		// Android needs the new-task flag when an Activity is started from a non-Activity context
		// such as an Application or Service; otherwise startActivity throws.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 设置是否加载图片
	 */
	public static void changeSettingIsLoadImage(Activity activity, boolean b) {
		((AppContext) activity.getApplication()).setConfigLoadimage(b);
	}

	/**
	 * 清除app缓存：文件目录、缓存目录和外部存储上的缓存目录
	 */
	public static void clearAppCache(Activity activity) {
		// clearDir empties each directory but keeps the directory itself, so the app can keep
		// writing to it afterwards.
		FileUtils.clearDir(activity.getFilesDir());
		FileUtils.clearDir(activity.getCacheDir());
		// The external cache directory exists only from Froyo on; without external storage it is
		// null, which clearDir ignores.
		if (AppContext.isMethodsCompat(android.os.Build.VERSION_CODES.FROYO))
			FileUtils.clearDir(MethodsCompat.getExternalCacheDir(activity));
	}

	/**
	 * 加载显示图片，地址为空或设置为不加载图片时不加载，加载失败时提示errMsg
	 */
	public static void showLoadImage(final ImageView imgView, final String imgURL, final String errMsg) {
		// The load-image switch is read from the application context, so this returns without
		// downloading when images are turned off.
		if (StringUtils.isEmpty(imgURL)
				|| !((AppContext) imgView.getContext().getApplicationContext()).isLoadImage())
			return;
		// The Handler is bound to the looper of the calling thread, so this must be called from
		// the main thread for the view update to be allowed.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1)
					imgView.setImageBitmap((Bitmap) msg.obj);
				else
					ToastMessage(imgView.getContext(), errMsg);
			}
		};
		new Thread() {
			public void run() {
				// what 1 carries the bitmap in obj; -1 marks an AppException and leads to the
				// errMsg toast.
				Message msg = new Message();
				try {
					msg.obj = ApiClient.getNetBitmap(imgURL);
					msg.what = 1;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 显示大图对话框
	 */
	public static void showImageDialog(Context context, String imgURL) {
		Dialog dialog = new Dialog(context);
		// Content must be set before findViewById, which looks the view up inside the dialog
		// layout.
		dialog.setContentView(R.layout.image_dialog);
		dialog.setCanceledOnTouchOutside(true);
		// Goes through BitmapManager with no default and size 0 by 0, so the image is unscaled,
		// cached under its address plus 0x0, and may appear after the dialog is already shown.
		new BitmapManager().loadBitmap(imgURL, (ImageView) dialog.findViewById(R.id.imagezoomdialog_image));
		dialog.show();
	}

	/**
	 * 显示商品详情，id为商品id，point为显示的兑换积分（空串时按用户的星级显示）
	 */
	public static void showCommodyityDetail(Context context, String id, String point) {
		Intent intent = new Intent(context, CommodityDetail.class);
		// id must be a decimal integer string, or parseInt throws NumberFormatException before the
		// screen opens.
		intent.putExtra("id", Integer.parseInt(id));
		intent.putExtra("point", point);
		start(context, intent);
	}

	/**
	 * 显示提交订单页面：商品id、单价（按用户星级的兑换积分）和积分类型
	 */
	public static void commitOrder(Context context, int id, int levelPoint, int integralType) {
		Intent intent = new Intent(context, CommitOrder.class);
		intent.putExtra("id", id);
		intent.putExtra("levelPoint", levelPoint);
		// Extra keys mix camel case with integral_type; the receiving screen must read them by
		// these exact names.
		intent.putExtra("integral_type", integralType);
		start(context, intent);
	}

	/**
	 * 订单提交后回到下单的商品页面
	 */
	public static void showStoreShopping(Activity activity) {
		// Only finishes the current activity, so the screen below it in the back stack, the
		// product page, shows again.
		activity.finish();
	}

	/**
	 * 显示我的二维码
	 */
	public static void showMyQRCode(Context context) {
		start(context, new Intent(context, MyQRCode.class));
	}

	/**
	 * 显示我的积分
	 */
	public static void showMyScore(Activity activity) {
		activity.startActivity(new Intent(activity, MyScoreDetail.class));
	}

	/**
	 * 显示推送设置
	 */
	public static void showSetPushMode(Context context) {
		start(context, new Intent(context, SetPushMode.class));
	}

	/**
	 * 显示团队详情，typeCode 为 "myTeam" 时不显示加入按钮
	 */
	public static void showTeamDetail(Context context, String teamId, String typeCode, String isMatchTeam) {
		Intent intent = new Intent(context, TeamDetail.class);
		// The team id goes in as a String extra, unlike the int id extras of the other detail
		// screens.
		intent.putExtra("id", teamId);
		intent.putExtra("typeCode", typeCode);
		start(context, intent);
	}

	/**
	 * 显示团队招募详情
	 */
	public static void showTeamRecruitDetail(Context context, String recruitId, String teamId) {
		Intent intent = new Intent(context, TeamRecruitDetail.class);
		intent.putExtra("id", recruitId);
		intent.putExtra("teamId", teamId);
		start(context, intent);
	}

	/**
	 * 显示按用户选择的服务类型推荐的团队
	 */
	public static void showTeamInfo(Context context, int userId, String strService, String isMatchTeam) {
		Intent intent = new Intent(context, TeamRecruit.class);
		intent.putExtra("userId", userId);
		intent.putExtra("strService", strService);
		intent.putExtra("isMatchTeam", isMatchTeam);
		start(context, intent);
	}

	/**
	 * 注册后选择服务类型
	 */
	public static void showServerInfo(Context context, int userId) {
		Intent intent = new Intent(context, ChooseServerInfo.class);
		intent.putExtra("id", userId);
		start(context, intent);
	}

	/**
	 * 回到主界面的首页
	 */
	public static void showHome(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP finishes the screens above a running MainActivity and hands it
		// this Intent through onNewIntent instead of making a new one, which switches it back to
		// the home tab.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}

	/**
	 * 显示扫一扫页面：扫描志愿者的二维码，为活动 actId 记录考勤
	 */
	public static void showScan(Context context, String actId) {
		Intent intent = new Intent(context, CaptureActivity.class);
		// The key is lower-case actid, which the scanner screen reads for the action.
		intent.putExtra("actid", actId);
		start(context, intent);
	}

	/**
	 * 显示我负责的当前活动，选择活动后扫一扫
	 */
	public static void showCurrentActive(Activity activity) {
		activity.startActivity(new Intent(activity, CurrentActive.class));
	}

	/**
	 * 显示新闻详情
	 */
	public static void showNewsDetail(Context context, int newsId, String title, String source) {
		Intent intent = new Intent(context, NewsDetail.class);
		intent.putExtra("id", newsId);
		intent.putExtra("title", title);
		intent.putExtra("source", source);
		start(context, intent);
	}

	/**
	 * 分享：打开系统的分享选择框，内容为标题和链接
	 */
	public static void showShareDialog(Activity context, String title, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
		// createChooser makes the system show the app list every time, titled with the share
		// string.
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
	}

	/**
	 * 编辑器的文本变化监听：把输入的内容暂存到设置中的 temlKey
	 */
	public static TextWatcher getTextWatcher(final Activity context, final String temlKey) {
		return new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			// Runs after every edit, so the property always holds the current full text; typing
			// abc stores a, then ab, then abc.
			public void afterTextChanged(Editable s) {
				((AppContext) context.getApplication()).setProperty(temlKey, s.toString());
			}
		};
	}

	/**
	 * 显示用户头像：加载网络图片，没有头像或加载失败时保留默认图片
	 */
	public static void showUserFace(final ImageView imgFace, final String faceURL) {
		showLoadImage(imgFace, faceURL, null);
	}

	/**
	 * 显示关键字的搜索结果（活动）
	 */
	public static void showSearchForKeywordView(Context context, String keyword) {
		Intent intent = new Intent(context, SearchForKeywordView.class);
		intent.putExtra("keyword", keyword);
		context.startActivity(intent);
	}

	/**
	 * 显示我的列表：typeCode 1001 我的团队，1002 我的活动，1005 我的收藏
	 */
	public static void showVisitedAction(Activity activity, int typeCode) {
		Intent intent = new Intent(activity, MyCenter.class);
		intent.putExtra("typeCode", typeCode);
		activity.startActivity(intent);
	}
}
