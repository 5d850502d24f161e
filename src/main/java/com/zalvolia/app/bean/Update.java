/*
 * Holds the latest release details that the server offers.
 */
package com.zalvolia.app.bean;

/**
 * 应用程序更新：服务器上最新版本的版本号、版本名、下载地址和更新说明
 */
public class Update extends Entity {
	private static final long serialVersionUID = 1L;
	/**
	 * versionCode is an int so it compares numerically with the installed code, 12 against 11 for
	 * example, while versionName is display text only.
	 */
	private int versionCode;
	private String versionName;
	/**
	 * downloadUrl is stored as given, with no validation.
	 */
	private String downloadUrl;
	private String updateLog;

	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public String getUpdateLog() {
		return updateLog;
	}
	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}
}
