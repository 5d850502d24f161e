/*
 * Checks the server for a newer app version and offers the download. checkAppUpdate stores the
 * context and reads the installed version code. It then asks ApiClient.checkVersion on a worker
 * thread and compares on the calling thread's handler. That either opens the notice dialog or,
 * when isShowMsg is set, reports up to date or the error.
 */
package com.zalvolia.app.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.Update;
import com.zalvolia.appconfig.AppException;

/**
 * 应用程序更新工具包：向服务器查询最新版本，有新版本时显示更新说明和下载地址
 */
public class UpdateManager {

	private static UpdateManager updateManager;

	private Context mContext;
	private Update mUpdate;
	private int curVersionCode;

	public static UpdateManager getUpdateManager() {
		// Created on first use and shared by all callers, so mContext and mUpdate belong to the
		// latest check.
		if (updateManager == null)
			updateManager = new UpdateManager();
		return updateManager;
	}

	/**
	 * 检查App更新
	 * @param isShowMsg 是否提示已是最新版本和检查出错
	 */
	public void checkAppUpdate(Context context, final boolean isShowMsg) {
		this.mContext = context;
		// Must follow the mContext assignment, since it reads the package info through that
		// context.
		getCurrentVersion();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					mUpdate = (Update) msg.obj;
					// Example: installed 5 and server 6 shows the dialog, while server 5 or a null
					// result counts as up to date. If the package lookup failed, curVersionCode
					// keeps its earlier value, which is 0 at first.
					if (mUpdate != null && curVersionCode < mUpdate.getVersionCode()) {
						showNoticeDialog();
					} else if (isShowMsg) {
						UIHelper.ToastMessage(mContext, "您当前已经是最新版本");
					}
				} else if (isShowMsg) {
					((AppException) msg.obj).makeToast(mContext);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = ApiClient.checkVersion();
					msg.what = 1;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 获取当前客户端版本号
	 */
	private void getCurrentVersion() {
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			curVersionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示版本更新通知对话框：更新说明、下载地址和下载按钮
	 */
	private void showNoticeDialog() {
		final String url = ApiClient.realUrl(mUpdate.getDownloadUrl());
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新 " + mUpdate.getVersionName());
		builder.setMessage(mUpdate.getUpdateLog() + "\n\n下载地址：" + url);
		builder.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// ACTION_VIEW hands the download address to whatever app handles it, usually a
				// browser.
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
